package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The stored requests; GetRequestDetails, GetRequestHistory, GetAssetDetails, GetAssets,
 * RequestAddNote, RequestAddAttachments, RequestUpdate.
 */
class Details {
    // One JsonObject per request, keyed as the GetRequestDetails reply (server.md E1).
    static JsonArray requests;

    static JsonObject find(int issueId) {
        for (int i = 0; i < requests.size(); i++) {
            JsonObject r = requests.get(i).getAsJsonObject();
            if (r.get("IssueID").getAsInt() == issueId) return r;
        }
        return null;
    }

    static void register() {
        requests = new JsonArray();
    }
}
