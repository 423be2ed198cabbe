package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/**
 * request/GetProjectList, GetProjectServices, GetServiceCategories, viewrequests, GetRequestStatuses, GetQuickLinks; the catalogue.
 */
class Lists {
    // Projects {ProjectID, ProjectName, IsDefault, IsDisabled, EnableMapLocation, UserIDs (members)}.
    static JsonArray projects;
    // Services {ServiceID, ServiceName, ImagePath, ProjectID}.
    static JsonArray services;
    // Categories {CategoryID, CategoryDesc, ImagePath, ServiceID, SubCategories[{SubCategoryID,
    // SubCategoryDesc, ImagePath, SubItems[{SubItemID, SubItemDesc}]}]}. ImagePath is relative to the server.
    static JsonArray categories;
    // Statuses {StatusID, StatusDesc} (server.md F) and quick links {LinkName, LinkShortCut}.
    static JsonArray statuses;
    static JsonArray quickLinks;

    static final int PAGE = 25;

    static JsonObject find(JsonArray list, String key, int id) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get(key).getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    /** The entries of the list whose parent key holds id. */
    private static JsonArray under(JsonArray list, String key, int id) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get(key).getAsInt() == id) out.add(e);
        }
        return out;
    }

    static String statusDesc(int statusId) {
        JsonObject s = find(statuses, "StatusID", statusId);
        return s == null ? "" : s.get("StatusDesc").getAsString();
    }

    private static JsonObject item(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            if (v instanceof JsonElement) o.add((String) keyValues[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) keyValues[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) keyValues[i], (Boolean) v);
            else o.addProperty((String) keyValues[i], (String) v);
        }
        return o;
    }

    private static JsonArray list(JsonObject... items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) a.add(o);
        return a;
    }

    private static JsonObject project(int id, String name, boolean isDefault, boolean map, int... members) {
        JsonArray ids = new JsonArray();
        for (int m : members) ids.add(m);
        return item("ProjectID", id, "ProjectName", name, "IsDefault", isDefault, "IsDisabled", false,
                "EnableMapLocation", map, "UserIDs", ids);
    }

    private static JsonObject sub(int id, String desc, JsonObject... subItems) {
        return item("SubCategoryID", id, "SubCategoryDesc", desc, "ImagePath", "img/sub-" + id + ".png", "SubItems", list(subItems));
    }

    private static JsonObject category(int id, String desc, int serviceId, JsonObject... subs) {
        return item("CategoryID", id, "CategoryDesc", desc, "ImagePath", "img/cat-" + id + ".png", "ServiceID", serviceId, "SubCategories", list(subs));
    }

    /** A copy whose ImagePath values are absolute URLs of this server. */
    static JsonElement withImages(JsonElement e) {
        JsonElement copy = e.deepCopy();
        absolute(copy);
        return copy;
    }

    private static void absolute(JsonElement e) {
        if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) absolute(c);
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("ImagePath") && !o.get("ImagePath").getAsString().startsWith("http")) {
                o.addProperty("ImagePath", Details.base + o.get("ImagePath").getAsString());
            }
            for (String key : o.keySet()) absolute(o.get(key));
        }
    }

    /** dd/MM/yyyy -> yyyy-MM-dd, "" when blank or unreadable. */
    private static String isoDate(String date) {
        String[] p = date.trim().split("/");
        return p.length == 3 ? String.format("%s-%02d-%02d", p[2], Integer.parseInt(p[1]), Integer.parseInt(p[0])) : "";
    }

    private static boolean matchesQuickLink(JsonObject r, String link, int me) {
        int status = r.get("StatusID").getAsInt();
        boolean mine = Store.num(r, "RequesterID", -1) == me || Store.num(r, "CreatorID", -1) == me;
        switch (link) {
            case "MY_OPEN": return mine && status != 2 && status != 3;
            case "ASSIGNED_TO_ME": return !Store.str(r, "IsAssignToGroup").equals("true") && Store.num(r, "AssignToID", -1) == me;
            case "CLOSED": return status == 2 || status == 3;
            case "PAUSED": return status == 4;
            default: return true;
        }
    }

    static void register() {
        projects = list(project(10, "IT Support", true, false, 1, 2), project(11, "Facilities", false, true, 1, 2),
                project(12, "Finance", false, false, 1));
        services = list(
                item("ServiceID", 100, "ServiceName", "Hardware", "ImagePath", "img/service-100.png", "ProjectID", 10),
                item("ServiceID", 101, "ServiceName", "Software", "ImagePath", "img/service-101.png", "ProjectID", 10),
                item("ServiceID", 102, "ServiceName", "Network", "ImagePath", "img/service-102.png", "ProjectID", 10),
                item("ServiceID", 110, "ServiceName", "Maintenance", "ImagePath", "img/service-110.png", "ProjectID", 11),
                item("ServiceID", 111, "ServiceName", "Cleaning", "ImagePath", "img/service-111.png", "ProjectID", 11),
                item("ServiceID", 120, "ServiceName", "Invoices", "ImagePath", "img/service-120.png", "ProjectID", 12));
        categories = list(
                category(1000, "Printer", 100,
                        sub(2000, "Paper jam", item("SubItemID", 3000, "SubItemDesc", "Tray 1"), item("SubItemID", 3001, "SubItemDesc", "Tray 2")),
                        sub(2001, "Toner", item("SubItemID", 3002, "SubItemDesc", "Black"), item("SubItemID", 3003, "SubItemDesc", "Colour"))),
                category(1001, "Laptop", 100,
                        sub(2002, "Screen", item("SubItemID", 3004, "SubItemDesc", "Cracked")), sub(2003, "Battery")),
                category(1002, "E-mail", 101, sub(2004, "Password reset"), sub(2005, "Mailbox full")),
                category(1003, "Wi-Fi", 102, sub(2006, "No signal")),
                category(1004, "Air conditioning", 110, sub(2007, "Too warm", item("SubItemID", 3005, "SubItemDesc", "Meeting room"))),
                category(1005, "Offices", 111, sub(2008, "Daily cleaning")),
                category(1006, "Payments", 120, sub(2009, "Late payment")));
        statuses = list(item("StatusID", 1, "StatusDesc", "New"), item("StatusID", 2, "StatusDesc", "Final closed"),
                item("StatusID", 3, "StatusDesc", "Closed"), item("StatusID", 4, "StatusDesc", "Paused"),
                item("StatusID", 5, "StatusDesc", "Reopened"));
        quickLinks = list(item("LinkName", "My open requests", "LinkShortCut", "MY_OPEN"),
                item("LinkName", "Assigned to me", "LinkShortCut", "ASSIGNED_TO_ME"),
                item("LinkName", "Closed requests", "LinkShortCut", "CLOSED"),
                item("LinkName", "Paused requests", "LinkShortCut", "PAUSED"));

        Server.route("request/GetProjectList", (body, user) -> {
            int member = Store.num(body, "UserID", Store.num(user, "UserID", -1));
            JsonArray out = new JsonArray();
            for (JsonElement e : projects) {
                if (!e.getAsJsonObject().getAsJsonArray("UserIDs").contains(new JsonPrimitive(member))) continue;
                JsonObject p = e.getAsJsonObject().deepCopy();
                p.remove("UserIDs");
                out.add(p);
            }
            return Server.reply(out, 1, "OK");
        });
        Server.route("request/GetProjectServices", (body, user) ->
                Server.reply(withImages(under(services, "ProjectID", Store.num(body, "ProjectID", -1))), 1, "OK"));
        Server.route("request/GetServiceCategories", (body, user) ->
                Server.reply(withImages(under(categories, "ServiceID", Store.num(body, "ServiceID", -1))), 1, "OK"));
        Server.route("Request/GetRequestStatuses", (body, user) -> Server.reply(statuses, 1, "OK"));
        Server.route("request/GetQuickLinks", (body, user) -> Server.reply(quickLinks, 1, "OK"));
        Server.route("request/viewrequests", (body, user) -> {
            int me = Store.num(user, "UserID", -1), role = Store.num(user, "UserRoleID", 1);
            int project = Store.num(body, "ProjectID", -1), service = Store.num(body, "ServiceID", -1);
            int status = Store.num(body, "StatusID", -1), page = Math.max(1, Store.num(body, "PageID", 1));
            String from = isoDate(Store.str(body, "CreateDate1")), to = isoDate(Store.str(body, "CreateDate2"));
            String text = Store.str(body, "GeneralSearch").trim().toLowerCase();
            String link = Store.str(body, "QuickLink");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : Details.requests) {
                JsonObject r = e.getAsJsonObject();
                String day = Store.str(r, "SubmitDate").split("T")[0];
                if (role == 1 && Store.num(r, "RequesterID", -1) != me && Store.num(r, "CreatorID", -1) != me) continue;
                if (project != -1 && r.get("ProjectID").getAsInt() != project) continue;
                if (service != -1 && Store.num(r, "ServiceID", -1) != service) continue;
                if (status != -1 && r.get("StatusID").getAsInt() != status) continue;
                if (!from.isEmpty() && day.compareTo(from) < 0 || !to.isEmpty() && day.compareTo(to) > 0) continue;
                if (!text.isEmpty() && !(Store.str(r, "Title") + "\n" + Store.str(r, "Refcode") + "\n"
                        + Store.str(r, "Description")).toLowerCase().contains(text)) continue;
                if (!matchesQuickLink(r, link, me)) continue;
                found.add(r);
            }
            found.sort((a, b) -> {
                int byDate = Store.str(b, "SubmitDate").compareTo(Store.str(a, "SubmitDate"));
                return byDate != 0 ? byDate : b.get("IssueID").getAsInt() - a.get("IssueID").getAsInt();
            });
            JsonArray rows = new JsonArray();
            for (JsonObject r : found.subList(Math.min(found.size(), (page - 1) * PAGE), Math.min(found.size(), page * PAGE))) {
                rows.add(item("IssueID", r.get("IssueID").getAsInt(), "RefCode", Store.str(r, "Refcode"),
                        "Title", Store.str(r, "Title"), "Status", statusDesc(r.get("StatusID").getAsInt()),
                        "SubmitDate", Store.str(r, "SubmitDate"), "Priority", Store.str(r, "Priority")));
            }
            JsonArray reply = Server.reply(rows, 1, "OK");
            JsonArray out = new JsonArray();
            out.add(rows);
            out.add(item("TotalCount", found.size()));
            out.add(reply.get(1));
            return out;
        });
    }
}
