package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The stored requests; GetRequestDetails, GetRequestHistory, GetAssetDetails, GetAssets,
 * RequestAddNote, RequestAddAttachments, RequestUpdate.
 */
class Details {
    // One JsonObject per request, keyed as the GetRequestDetails reply (server.md E1), plus
    // SubmitDate, Priority, ServiceID/ServiceName, CategoryID, SubCategoryID, SubItemID, CreatorID,
    // AssignToID, IsAssignToGroup and History (entries {ActionDate, ActionText, UserFullName}).
    static JsonArray requests;
    // Assets {AssetID, AssetName, AssetTypeID (1 computers, 3 other CIs), OwnerID, details...}.
    static JsonArray assets;
    // Uploaded files by path "files/<IssueID>/<FileName>"; AttachPath is base + that path.
    static final Map<String, byte[]> files = new HashMap<>();
    static String base = "http://127.0.0.1:8080/";

    static JsonObject find(int issueId) {
        return Lists.find(requests, "IssueID", issueId);
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** Appends an entry to the request's history. */
    static void history(JsonObject request, String text, JsonObject user) {
        JsonObject h = new JsonObject();
        h.addProperty("ActionDate", now("yyyy-MM-dd HH:mm"));
        h.addProperty("ActionText", text);
        h.addProperty("UserFullName", user == null ? "" : Store.str(user, "FullName"));
        request.getAsJsonArray("History").add(h);
    }

    /** What the status (server.md F) and the caller's role allow. */
    static JsonObject permissions(int status, int role) {
        boolean open = status == 1 || status == 5, staff = role != 1;
        JsonObject p = new JsonObject();
        p.addProperty("Close", staff && open);
        p.addProperty("MoveTo", staff && open);
        p.addProperty("Pause", staff && open);
        p.addProperty("Reassign", staff && (open || status == 4));
        p.addProperty("Reopen", status == 2 || status == 3);
        return p;
    }

    static JsonObject asset(int id) {
        return Lists.find(assets, "AssetID", id);
    }

    /** A new request: the next free IssueID and its Refcode. */
    static JsonObject newRequest() {
        int id = 1;
        for (JsonElement e : requests) id = Math.max(id, e.getAsJsonObject().get("IssueID").getAsInt() + 1);
        JsonObject r = new JsonObject();
        r.addProperty("IssueID", id);
        r.addProperty("Refcode", String.format("REQ-%06d", id));
        return r;
    }

    /** Stores each {FileName, FileValue} of the list as files/<IssueID>/<FileName> and lists it in the request's Attachments. */
    static void attach(JsonObject request, JsonArray list, JsonObject user) {
        for (JsonElement e : list) {
            JsonObject f = e.getAsJsonObject();
            String name = Store.str(f, "FileName").replaceAll("[/\\\\]", "_");
            String path = "files/" + request.get("IssueID").getAsInt() + "/" + name;
            files.put(path, Base64.getMimeDecoder().decode(Store.str(f, "FileValue")));
            JsonObject a = new JsonObject();
            a.addProperty("FileName", name);
            a.addProperty("AttachPath", path);
            a.addProperty("UploadDate", now("yyyy-MM-dd HH:mm"));
            a.addProperty("UploadedBy", Store.str(user, "FullName"));
            request.getAsJsonArray("Attachments").add(a);
        }
    }

    /** Gives a new request the body's attachments and additional fields, stores it and answers its IssueID/RefCode. */
    static JsonArray add(JsonObject r, JsonObject body, JsonObject user) {
        r.add("Attachments", new JsonArray());
        attach(r, body.has("RequestAttachments") ? body.getAsJsonArray("RequestAttachments") : new JsonArray(), user);
        r.add("Notes", new JsonArray());
        r.add("AdditionalFields", NewRequests.fieldValues(body.getAsJsonArray("RequestAdditionalFields")));
        r.add("History", new JsonArray());
        history(r, "Request created", user);
        requests.add(r);
        JsonObject data = new JsonObject();
        data.add("IssueID", r.get("IssueID"));
        data.add("RefCode", r.get("Refcode"));
        return Server.reply(data, 1, "Request " + r.get("Refcode").getAsString() + " was created");
    }

    private static JsonObject request(int id, String title, String description, int status, String priority,
                                      JsonObject requester, JsonObject assignee, int assetId) {
        JsonObject r = new JsonObject();
        r.addProperty("IssueID", id);
        r.addProperty("Refcode", String.format("REQ-%06d", id));
        r.addProperty("Title", title);
        r.addProperty("Description", description);
        r.addProperty("ProjectID", 10);
        r.addProperty("ProjectName", "IT Support");
        r.addProperty("ServiceID", 100);
        r.addProperty("ServiceName", "Hardware");
        r.addProperty("CategoryID", -1);
        r.addProperty("SubCategoryID", -1);
        r.addProperty("SubItemID", -1);
        r.addProperty("Priority", priority);
        r.addProperty("RequestTypeID", 1);
        r.addProperty("StatusID", status);
        r.addProperty("SubmitDate", "2024-05-0" + id + "T10:15:00");
        r.addProperty("CreatorID", requester.get("UserID").getAsInt());
        r.addProperty("RequesterID", requester.get("UserID").getAsInt());
        r.addProperty("RequesterName", Store.str(requester, "FullName"));
        r.addProperty("RequesterEmail", Store.str(requester, "Email"));
        r.addProperty("RequesterMobile", Store.str(requester, "Mobile"));
        r.addProperty("AssignToID", assignee.get("UserID").getAsInt());
        r.addProperty("IsAssignToGroup", false);
        r.addProperty("AssigneeName", Store.str(assignee, "FullName"));
        JsonObject a = asset(assetId);
        r.addProperty("AssetID", assetId);
        r.addProperty("AssetTypeID", a == null ? 0 : a.get("AssetTypeID").getAsInt());
        r.addProperty("AssetName", a == null ? "" : a.get("AssetName").getAsString());
        r.addProperty("Address", "");
        r.addProperty("Latitude", "");
        r.addProperty("Longitude", "");
        r.add("Attachments", new JsonArray());
        r.add("Notes", new JsonArray());
        r.add("AdditionalFields", new JsonArray());
        r.add("History", new JsonArray());
        JsonObject h = new JsonObject();
        h.addProperty("ActionDate", "2024-05-0" + id + " 10:15");
        h.addProperty("ActionText", "Request created");
        h.addProperty("UserFullName", Store.str(requester, "FullName"));
        r.getAsJsonArray("History").add(h);
        return r;
    }

    static void register() {
        files.clear();
        assets = new JsonArray();
        for (int i = 1; i <= 45; i++) { // 12 computers, 33 other CIs (four pages)
            JsonObject a = new JsonObject();
            boolean computer = i <= 12;
            a.addProperty("AssetID", i);
            a.addProperty("AssetName", computer ? String.format("Laptop-%02d", i) : String.format("Printer-%02d", i - 12));
            a.addProperty("AssetTypeID", computer ? 1 : 3);
            a.addProperty("OwnerID", i % 2 == 0 ? 2 : 1);
            a.addProperty("DnsName", (computer ? "laptop" : "printer") + i + ".acme.local");
            a.addProperty("DomainName", "ACME");
            a.addProperty("ManufactureDesc", computer ? "Dell" : "HP");
            a.addProperty("Model", computer ? "Latitude 5420" : "LaserJet M404");
            assets.add(a);
        }
        JsonObject admin = Store.users.get(0).getAsJsonObject(), jdoe = Store.users.get(1).getAsJsonObject();
        requests = new JsonArray();
        JsonObject r1 = request(1, "Printer not working", "<p>The printer on the <b>second floor</b> jams.</p>", 1, "high", jdoe, admin, 2);
        JsonObject note = new JsonObject();
        note.addProperty("NoteTitle", "Checked");
        note.addProperty("NoteDescription", "Paper tray replaced");
        note.addProperty("CreateDate", "2024-05-01 11:00");
        note.addProperty("CreatedBy", "Admin User");
        r1.getAsJsonArray("Notes").add(note);
        JsonObject file = new JsonObject();
        file.addProperty("FileName", "jam.png");
        file.addProperty("AttachPath", "files/1/jam.png");
        file.addProperty("UploadDate", "2024-05-01 10:15");
        file.addProperty("UploadedBy", "John Doe");
        r1.getAsJsonArray("Attachments").add(file);
        files.put("files/1/jam.png", Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="));
        JsonObject field = new JsonObject();
        field.addProperty("FieldName", "Floor");
        field.addProperty("FieldValue", "Second");
        r1.getAsJsonArray("AdditionalFields").add(field);
        requests.add(r1);
        JsonObject r2 = request(2, "New laptop", "Please order a laptop for the new intern.", 1, "meduim", admin, admin, 0);
        r2.addProperty("RequesterEmail", "");
        r2.addProperty("RequesterMobile", "");
        requests.add(r2);
        requests.add(request(3, "Password reset", "Reset my e-mail password.", 3, "low", jdoe, admin, 0));

        Server.route("Request/GetRequestDetails", (body, user) -> {
            JsonObject r = find(Store.num(body, "IssueID", -1));
            if (r == null) return Server.reply(new JsonArray(), -1, "Request not found");
            JsonObject out = r.deepCopy();
            out.remove("History");
            out.add("RequestUserPermissions", permissions(r.get("StatusID").getAsInt(), Store.num(user, "UserRoleID", 1)));
            for (JsonElement a : out.getAsJsonArray("Attachments")) {
                JsonObject o = a.getAsJsonObject();
                if (!o.get("AttachPath").getAsString().startsWith("http")) o.addProperty("AttachPath", base + o.get("AttachPath").getAsString());
            }
            JsonArray list = new JsonArray();
            list.add(out);
            return Server.reply(list, 1, "OK");
        });
        Server.route("Request/GetRequestHistory", (body, user) -> {
            JsonObject r = find(Store.num(body, "IssueID", -1));
            if (r == null) return Server.reply(new JsonArray(), -1, "Request not found");
            return Server.reply(r.getAsJsonArray("History"), 1, "OK");
        });
        Server.route("Request/GetAssetDetails", (body, user) -> {
            JsonObject a = asset(Store.num(body, "AssetID", -1));
            if (a == null) return Server.reply(new JsonObject(), -1, "Asset not found");
            JsonObject out = new JsonObject();
            for (String key : new String[]{"AssetID", "AssetName", "DnsName", "DomainName", "ManufactureDesc", "Model"}) {
                out.add(key, a.get(key));
            }
            return Server.reply(out, 1, "OK");
        });
        Server.route("Request/GetAssets", (body, user) -> {
            int type = Store.num(body, "AssetTypeID", 1), owner = Store.num(body, "UserID", -1);
            int page = Math.max(1, Store.num(body, "PageID", 1)), skip = (page - 1) * 10;
            JsonArray out = new JsonArray();
            for (JsonElement e : assets) {
                JsonObject a = e.getAsJsonObject();
                if (a.get("AssetTypeID").getAsInt() != type || owner != -1 && a.get("OwnerID").getAsInt() != owner) continue;
                if (skip-- > 0 || out.size() == 10) continue;
                JsonObject row = new JsonObject();
                row.add("AssetID", a.get("AssetID"));
                row.add("AssetName", a.get("AssetName"));
                out.add(row);
            }
            return Server.reply(out, 1, "OK");
        });
        Server.route("request/RequestAddNote", (body, user) -> {
            JsonObject r = find(Store.num(body, "IssueID", -1));
            if (r == null) return Server.reply(null, -1, "Request not found");
            if (Store.str(body, "Title").trim().isEmpty() && Store.str(body, "Description").trim().isEmpty()) {
                return Server.reply(null, -1, "The note is empty");
            }
            JsonObject n = new JsonObject();
            n.addProperty("NoteTitle", Store.str(body, "Title"));
            n.addProperty("NoteDescription", Store.str(body, "Description"));
            n.addProperty("CreateDate", now("yyyy-MM-dd HH:mm"));
            n.addProperty("CreatedBy", Store.str(user, "FullName"));
            r.getAsJsonArray("Notes").add(n);
            history(r, "Note added: " + Store.str(body, "Title"), user);
            return Server.reply(null, 1, "The note was added");
        });
        Server.route("Request/RequestAddAttachments", (body, user) -> {
            JsonObject r = find(Store.num(body, "IssueID", -1));
            if (r == null) return Server.reply(null, -1, "Request not found");
            JsonArray list = body.has("Attachments") ? body.getAsJsonArray("Attachments") : new JsonArray();
            if (list.size() == 0) return Server.reply(null, -1, "No attachments");
            attach(r, list, user);
            history(r, list.size() + " attachment(s) added", user);
            return Server.reply(null, 1, "The attachments were added");
        });
        Server.route("Request/RequestUpdate", (body, user) -> {
            JsonObject r = find(Store.num(body, "IssueID", -1));
            if (r == null) return Server.reply(null, -1, "Request not found");
            for (String key : new String[]{"Description", "Address", "Latitude", "Longitude"}) {
                r.addProperty(key, Store.str(body, key));
            }
            JsonObject a = asset(Store.num(body, "AssetId", -1));
            if (a != null) {
                r.add("AssetID", a.get("AssetID"));
                r.add("AssetTypeID", a.get("AssetTypeID"));
                r.add("AssetName", a.get("AssetName"));
            }
            history(r, "Request updated", user);
            return Server.reply(null, 1, "The request was updated");
        });
    }

    /** The catalogue's img/... pictures: a plain PNG each, in a colour taken from its name. */
    private static byte[] image(String path) throws IOException {
        BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, path.hashCode());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Serves a stored attachment (GET files/...) or a catalogue picture (GET img/...). */
    static void serveFile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        byte[] bytes = path.startsWith("img/") ? image(path) : files.get(path);
        exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            if (bytes != null) os.write(bytes);
        }
    }
}
