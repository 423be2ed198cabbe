package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * full mode: NewRequestFullMode, GetShortcutTemplates, GetRecordTypes, GetPriorities, GetBranchUsers, GetBranchAccounts.
 */
class FullMode {
    // Priorities {PriorityID, PriorityDesc, Row (the list row's "high"/"meduim"/"low")}, record
    // types (1, 5, 6 as details name them), customer accounts and shortcut templates.
    static JsonArray priorities, recordTypes, accounts, templates;

    private static JsonObject pair(String idKey, int id, String nameKey, String name) {
        JsonObject o = new JsonObject();
        o.addProperty(idKey, id);
        o.addProperty(nameKey, name);
        return o;
    }

    /** Copies the project's, service's and category's ids and names onto o. */
    private static void scope(JsonObject o, JsonObject project, JsonObject service, JsonObject category) {
        o.add("ProjectID", project.get("ProjectID"));
        o.add("ProjectName", project.get("ProjectName"));
        o.add("ServiceID", service.get("ServiceID"));
        o.add("ServiceName", service.get("ServiceName"));
        o.add("CategoryID", category.get("CategoryID"));
        o.add("CategoryDesc", category.get("CategoryDesc"));
    }

    private static JsonObject template(int id, String title, String description, int subCategory, String subCategoryDesc,
                                       int subItem, String subItemDesc, int priority, int recordType) {
        JsonObject t = pair("TemplateID", id, "TemplateTitle", title);
        t.addProperty("TemplateDescription", description);
        scope(t, Lists.find(Lists.projects, "ProjectID", 10), Lists.find(Lists.services, "ServiceID", 100),
                Lists.find(Lists.categories, "CategoryID", 1000));
        t.addProperty("SubCategoryID", subCategory);
        t.addProperty("SubCategoryDesc", subCategoryDesc);
        t.addProperty("SubItemID", subItem);
        t.addProperty("SubItemDesc", subItemDesc);
        t.addProperty("PriorityID", priority);
        t.add("PriorityDesc", Lists.find(priorities, "PriorityID", priority).get("PriorityDesc"));
        t.addProperty("RequestTypeID", recordType);
        t.add("RequestTypeDesc", Lists.find(recordTypes, "RecordTypeID", recordType).get("RecordTypeDesc"));
        t.addProperty("AssignToID", 2);
        t.addProperty("AssginToName", "John Doe");
        t.addProperty("IsAssignToGroup", 0);
        return t;
    }

    private static JsonObject byId(JsonArray list, String key, int id) {
        return id == -1 ? null : Lists.find(list, key, id);
    }

    /** Stores the request with all it was given, keyed as the GetRequestDetails reply. */
    private static JsonArray submit(JsonObject body, JsonObject user) {
        JsonObject project = byId(Lists.projects, "ProjectID", Store.num(body, "ProjectID", -1));
        JsonObject service = byId(Lists.services, "ServiceID", Store.num(body, "ServiceID", -1));
        JsonObject category = byId(Lists.categories, "CategoryID", Store.num(body, "CategoryID", -1));
        JsonObject priority = byId(priorities, "PriorityID", Store.num(body, "PriorityID", -1));
        if (project == null || service == null || category == null || priority == null
                || byId(recordTypes, "RecordTypeID", Store.num(body, "RecordTypeID", -1)) == null
                || Store.str(body, "Title").trim().isEmpty()) {
            return Server.reply(null, -1, "Please fill the required fields");
        }
        JsonObject r = Details.newRequest();
        r.add("Title", body.get("Title"));
        r.addProperty("Description", Store.str(body, "Description"));
        scope(r, project, service, category);
        int subCategory = Store.num(body, "SubCategoryID", -1);
        r.addProperty("SubCategoryID", subCategory);
        for (JsonElement s : category.getAsJsonArray("SubCategories")) {
            if (s.getAsJsonObject().get("SubCategoryID").getAsInt() == subCategory) r.add("SubCategoryDesc", s.getAsJsonObject().get("SubCategoryDesc"));
        }
        r.addProperty("SubItemID", Store.num(body, "SubItemID", -1));
        r.add("PriorityID", priority.get("PriorityID"));
        r.add("Priority", priority.get("Row"));
        r.add("RequestTypeID", body.get("RecordTypeID"));
        r.addProperty("StatusID", 1);
        r.addProperty("SubmitDate", Details.now("yyyy-MM-dd'T'HH:mm:ss"));
        r.add("CreatorID", user.get("UserID"));
        int requesterId = Store.num(body, "RequesterID", -1);
        boolean customer = Store.num(body, "RequestedByTypeID", 1) == 2;
        JsonObject requester = customer ? byId(accounts, "AccountID", requesterId) : byId(Store.users, "UserID", requesterId);
        if (requester == null) requester = user;
        r.addProperty("RequestedByTypeID", customer && requester != user ? 2 : 1);
        r.addProperty("RequesterID", requester.has("AccountID") ? requester.get("AccountID").getAsInt() : requester.get("UserID").getAsInt());
        r.addProperty("RequesterName", requester.has("AccountName") ? Store.str(requester, "AccountName") : Store.str(requester, "FullName"));
        r.addProperty("RequesterEmail", Store.str(requester, "Email"));
        r.addProperty("RequesterMobile", Store.str(requester, "Mobile"));
        boolean group = body.has("IsAssignToGroup") && body.get("IsAssignToGroup").getAsBoolean();
        int assignTo = Store.num(body, "AssignToID", -1);
        if (assignTo == -1) {
            JsonObject auto = Actions.autoAssign(project.get("ProjectID").getAsInt(), service.get("ServiceID").getAsInt(),
                    category.get("CategoryID").getAsInt(), subCategory, group);
            group = auto.get("IsAssignToGroup").getAsBoolean();
            assignTo = auto.get("AssignToID").getAsInt();
        }
        JsonObject assignee = group ? byId(Actions.groups, "AssignToID", assignTo) : byId(Store.users, "UserID", assignTo);
        r.addProperty("AssignToID", assignTo);
        r.addProperty("IsAssignToGroup", group);
        r.addProperty("AssigneeName", assignee == null ? "" : Store.str(assignee, group ? "AssignToName" : "FullName"));
        JsonObject asset = Details.asset(Store.num(body, "AssetID", -1));
        r.addProperty("AssetID", asset == null ? -1 : asset.get("AssetID").getAsInt());
        r.addProperty("AssetTypeID", asset == null ? -1 : asset.get("AssetTypeID").getAsInt());
        r.addProperty("AssetName", asset == null ? "" : asset.get("AssetName").getAsString());
        for (String key : new String[]{"Address", "Latitude", "Longitude"}) r.addProperty(key, Store.str(body, key));
        return Details.add(r, body, user);
    }

    static void register() {
        priorities = new JsonArray();
        String[][] levels = {{"High", "high"}, {"Medium", "meduim"}, {"Low", "low"}};
        for (int i = 0; i < levels.length; i++) {
            JsonObject p = pair("PriorityID", i + 1, "PriorityDesc", levels[i][0]);
            p.addProperty("Row", levels[i][1]);
            priorities.add(p);
        }
        recordTypes = new JsonArray();
        recordTypes.add(pair("RecordTypeID", 1, "RecordTypeDesc", "Incident"));
        recordTypes.add(pair("RecordTypeID", 5, "RecordTypeDesc", "Service request"));
        recordTypes.add(pair("RecordTypeID", 6, "RecordTypeDesc", "Request for information"));
        accounts = new JsonArray();
        String[] names = {"Globex Trading", "Initrode Services", "Umbrella Foods"};
        for (int i = 0; i < names.length; i++) {
            JsonObject a = pair("AccountID", 501 + i, "AccountName", names[i]);
            a.addProperty("Email", "contact@" + names[i].split(" ")[0].toLowerCase() + ".example");
            a.addProperty("Mobile", "0600000" + (501 + i));
            accounts.add(a);
        }
        templates = new JsonArray();
        templates.add(template(1, "Printer paper jam", "Paper is stuck in the printer tray.", 2000, "Paper jam", 3000, "Tray 1", 2, 1));
        templates.add(template(2, "Toner replacement", "Please replace the printer toner.", 2001, "Toner", 3002, "Black", 3, 5));

        Server.route("request/GetShortcutTemplates", (body, user) -> Server.reply(templates, 1, "OK"));
        Server.route("Request/GetRecordTypes", (body, user) -> Server.reply(recordTypes, 1, "OK"));
        Server.route("Request/GetPriorities", (body, user) -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : priorities) out.add(pair("PriorityID", e.getAsJsonObject().get("PriorityID").getAsInt(),
                    "PriorityDesc", e.getAsJsonObject().get("PriorityDesc").getAsString()));
            return Server.reply(out, 1, "OK");
        });
        Server.route("Request/GetBranchUsers", (body, user) -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : Store.users) {
                JsonObject u = e.getAsJsonObject();
                if (u.get("BranchID").getAsInt() == user.get("BranchID").getAsInt()) out.add(pair("UserID", u.get("UserID").getAsInt(), "FullName", Store.str(u, "FullName")));
            }
            return Server.reply(out, 1, "OK");
        });
        Server.route("Request/GetBranchAccounts", (body, user) -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : accounts) out.add(pair("AccountID", e.getAsJsonObject().get("AccountID").getAsInt(),
                    "AccountName", e.getAsJsonObject().get("AccountName").getAsString()));
            return Server.reply(out, 1, "OK");
        });
        Server.route("Request/NewRequestFullMode", FullMode::submit);
    }
}
