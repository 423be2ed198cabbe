package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * simple and visual mode: newrequest, NewRequestVisualMode, GetPredefinedRequests, GetAdditionalFieldsList.
 */
class NewRequests {
    // Additional fields as GetAdditionalFieldsList sends them, plus ForKey/ForID: the body key
    // (ProjectID, ServiceID, CategoryID, SubCategoryID, SubItemID) and the id they belong to.
    static JsonArray fields;
    // Predefined issues {PreIssueID, IssueTitle, IssueDescription, Logo, RuleID, ServiceID, CategoryID, SubCategoryID}.
    static JsonArray issues;

    private static JsonObject value(int value, String desc) {
        JsonObject v = new JsonObject();
        v.addProperty("FieldValue", value);
        v.addProperty("FieldDesc", desc);
        v.addProperty("IsParent", false);
        v.addProperty("ParentFieldID", 0);
        v.addProperty("ParentFieldValue", "");
        v.add("FieldChilds", new JsonArray());
        return v;
    }

    private static JsonObject field(String scope, int scopeId, int id, String name, int type, boolean required,
                                    int conditionalField, int conditionalValue, JsonObject... values) {
        JsonObject f = new JsonObject();
        f.addProperty("ForKey", scope);
        f.addProperty("ForID", scopeId);
        f.addProperty("FieldID", id);
        f.addProperty("FieldName", name);
        f.addProperty("FieldTypeID", type);
        f.addProperty("IsRequired", required);
        f.addProperty("IsConditional", type == 3);
        f.addProperty("IsCascade", false);
        f.addProperty("ConditionalFieldID", conditionalField);
        f.addProperty("ConditionalFieldValue", conditionalValue);
        JsonArray list = new JsonArray();
        for (JsonObject v : values) list.add(v);
        if (type == 2 || type == 4) list.add(value(0, ""));
        f.add("FieldValues", list);
        return f;
    }

    private static JsonObject issue(int id, String title, String description, int service, int category, int subCategory) {
        JsonObject i = new JsonObject();
        i.addProperty("PreIssueID", id);
        i.addProperty("IssueTitle", title);
        i.addProperty("IssueDescription", description);
        i.addProperty("Logo", Details.base + "img/issue-" + id + ".png");
        i.addProperty("RuleID", id - 400);
        i.addProperty("ServiceID", service);
        i.addProperty("CategoryID", category);
        i.addProperty("SubCategoryID", subCategory);
        return i;
    }

    /** [{FieldID, FieldValue}] as sent -> [{FieldName, FieldValue}] as details show them (a list's option by its text). */
    static JsonArray fieldValues(JsonArray sent) {
        JsonArray out = new JsonArray();
        for (JsonElement e : sent == null ? new JsonArray() : sent) {
            if (!e.isJsonObject()) continue;
            JsonObject f = Lists.find(fields, "FieldID", Store.num(e.getAsJsonObject(), "FieldID", -1));
            if (f == null) continue;
            String text = Store.str(e.getAsJsonObject(), "FieldValue");
            if (f.get("FieldTypeID").getAsInt() == 3) {
                JsonObject option = text.matches("-?\\d+") ? Lists.find(f.getAsJsonArray("FieldValues"), "FieldValue", Integer.parseInt(text)) : null;
                text = option == null ? "" : option.get("FieldDesc").getAsString();
            }
            JsonObject row = new JsonObject();
            row.add("FieldName", f.get("FieldName"));
            row.addProperty("FieldValue", text);
            out.add(row);
        }
        return out;
    }

    /** Stores a new request (as the GetRequestDetails reply keys it) and answers its IssueID/RefCode. */
    private static JsonArray store(JsonObject body, JsonObject user, JsonObject project, JsonObject service,
                                   int category, int subCategory, String title, String description) {
        JsonObject r = Details.newRequest();
        r.addProperty("Title", title);
        r.addProperty("Description", description);
        r.add("ProjectID", project.get("ProjectID"));
        r.add("ProjectName", project.get("ProjectName"));
        r.addProperty("ServiceID", service == null ? -1 : service.get("ServiceID").getAsInt());
        r.addProperty("ServiceName", service == null ? "" : service.get("ServiceName").getAsString());
        r.addProperty("CategoryID", category);
        r.addProperty("SubCategoryID", subCategory);
        r.addProperty("SubItemID", -1);
        r.addProperty("Priority", "meduim");
        r.addProperty("RequestTypeID", 1);
        r.addProperty("StatusID", 1);
        r.addProperty("SubmitDate", Details.now("yyyy-MM-dd'T'HH:mm:ss"));
        r.add("CreatorID", user.get("UserID"));
        r.add("RequesterID", user.get("UserID"));
        r.addProperty("RequesterName", Store.str(user, "FullName"));
        r.addProperty("RequesterEmail", Store.str(user, "Email"));
        r.addProperty("RequesterMobile", Store.str(user, "Mobile"));
        JsonObject auto = Actions.autoAssign(project.get("ProjectID").getAsInt(), r.get("ServiceID").getAsInt(), category, subCategory, true);
        boolean group = auto.get("IsAssignToGroup").getAsBoolean();
        JsonObject assignee = Lists.find(group ? Actions.groups : Store.users, group ? "AssignToID" : "UserID", auto.get("AssignToID").getAsInt());
        r.add("AssignToID", auto.get("AssignToID"));
        r.addProperty("IsAssignToGroup", group);
        r.addProperty("AssigneeName", assignee == null ? "" : Store.str(assignee, group ? "AssignToName" : "FullName"));
        r.addProperty("AssetID", -1);
        r.addProperty("AssetTypeID", -1);
        r.addProperty("AssetName", "");
        r.addProperty("Address", "");
        r.addProperty("Latitude", "");
        r.addProperty("Longitude", "");
        return Details.add(r, body, user);
    }

    static void register() {
        fields = new JsonArray();
        fields.add(field("ProjectID", 10, 1, "Floor", 3, true, 0, 0, value(1, "Ground"), value(2, "First"), value(3, "Other")));
        fields.add(field("ProjectID", 10, 2, "Other floor", 1, true, 1, 3));
        fields.add(field("ProjectID", 10, 7, "Visit date", 4, true, 1, 3));
        fields.add(field("ProjectID", 10, 3, "Room number", 2, false, 0, 0));
        fields.add(field("ProjectID", 10, 4, "Needed by", 4, false, 0, 0));
        fields.add(field("ProjectID", 11, 5, "Building", 1, true, 0, 0));
        fields.add(field("SubCategoryID", 2000, 6, "Printer tag", 1, true, 0, 0));
        issues = new JsonArray();
        issues.add(issue(501, "Clear a paper jam", "Paper is stuck in the printer; a technician will clear it.", 100, 1000, 2000));
        issues.add(issue(502, "Printer out of paper", "The paper trays are empty.", 100, 1000, 2000));
        issues.add(issue(503, "Replace toner", "The printer reports low or empty toner.", 100, 1000, 2001));
        issues.add(issue(504, "Cracked laptop screen", "The laptop screen is cracked and needs replacing.", 100, 1001, 2002));
        issues.add(issue(505, "Reset e-mail password", "Reset the password of my e-mail account.", 101, 1002, 2004));

        Server.route("Request/GetAdditionalFieldsList", (body, user) -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : fields) {
                JsonObject f = e.getAsJsonObject();
                if (Store.num(body, f.get("ForKey").getAsString(), -1) != f.get("ForID").getAsInt()) continue;
                JsonObject copy = f.deepCopy();
                copy.remove("ForKey");
                copy.remove("ForID");
                out.add(copy);
            }
            return Server.reply(out, 1, "OK");
        });
        Server.route("request/GetPredefinedRequests", (body, user) -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : issues) {
                JsonObject i = e.getAsJsonObject();
                if (i.get("CategoryID").getAsInt() == Store.num(body, "CategoryID", -1)
                        && i.get("SubCategoryID").getAsInt() == Store.num(body, "SubCategoryID", -1)) out.add(i);
            }
            return Server.reply(out, 1, "OK");
        });
        Server.route("request/newrequest", (body, user) -> {
            JsonObject project = Lists.find(Lists.projects, "ProjectID", Store.num(body, "ProjectID", -1));
            if (project == null || Store.str(body, "Title").trim().isEmpty()) {
                return Server.reply(null, -1, "Please fill the required fields");
            }
            return store(body, user, project, null, -1, -1, Store.str(body, "Title"), Store.str(body, "Description"));
        });
        Server.route("request/NewRequestVisualMode", (body, user) -> {
            JsonObject project = Lists.find(Lists.projects, "ProjectID", Store.num(body, "ProjectID", -1));
            JsonObject service = Lists.find(Lists.services, "ServiceID", Store.num(body, "ServiceID", -1));
            if (project == null || service == null || Store.str(body, "IssueTitle").trim().isEmpty()) {
                return Server.reply(null, -1, "Please fill the required fields");
            }
            // The app sends neither category nor sub-category: take them from the rule of the predefined issue.
            JsonObject issue = Lists.find(issues, "RuleID", Store.num(body, "RuleID", -1));
            if (issue == null) return Server.reply(null, -1, "Unknown predefined issue");
            return store(body, user, project, service, issue.get("CategoryID").getAsInt(),
                    issue.get("SubCategoryID").getAsInt(), Store.str(body, "IssueTitle"), Store.str(body, "IssueDescription"));
        });
    }
}
