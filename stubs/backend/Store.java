package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The stand-in server's state, in memory: seeded users (project settings, not secrets), sessions
 * and the catalogue and requests that the other route files read and change.
 */
class Store {
    static JsonArray users;
    static final Map<String, JsonObject> sessions = new HashMap<>();

    static void seed() {
        sessions.clear();
        users = new JsonArray();
        users.add(user(1, "admin", "admin123", "Admin User", 4, true, true, true));
        users.add(user(2, "jdoe", "secret", "John Doe", 1, true, false, false));
    }

    private static JsonObject user(int id, String name, String password, String fullName, int role,
                                   boolean simple, boolean full, boolean visual) {
        JsonObject u = new JsonObject();
        u.addProperty("UserID", id);
        u.addProperty("UserName", name);
        u.addProperty("Pass", password);
        u.addProperty("FullName", fullName);
        u.addProperty("CompanyCode", "ACME");
        u.addProperty("CompanyID", 1);
        u.addProperty("BranchCode", "HQ");
        u.addProperty("BranchID", 1);
        u.addProperty("UserRoleID", role);
        u.addProperty("CanAccessSimpleMode", simple);
        u.addProperty("CanAccessFullMode", full);
        u.addProperty("CanAccessVisualMode", visual);
        u.addProperty("IsActive", true);
        u.addProperty("IsLite", false);
        u.addProperty("UserImg", "");
        u.addProperty("Email", name + "@acme.example");
        u.addProperty("Mobile", "0500000" + id);
        return u;
    }

    static JsonObject findUser(String company, String branch, String name) {
        for (int i = 0; i < users.size(); i++) {
            JsonObject u = users.get(i).getAsJsonObject();
            if (u.get("CompanyCode").getAsString().equalsIgnoreCase(company.trim())
                    && u.get("BranchCode").getAsString().equalsIgnoreCase(branch.trim())
                    && u.get("UserName").getAsString().equalsIgnoreCase(name.trim())) return u;
        }
        return null;
    }

    static String newSession(JsonObject user) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, user);
        return token;
    }

    /** The user of an "Authorization: basic <token>" header, or null. */
    static JsonObject sessionUser(String authorization) {
        if (authorization == null) return null;
        String token = authorization.replaceFirst("(?i)^basic\\s+", "").trim();
        return sessions.get(token);
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static int num(JsonObject o, String key, int fallback) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : fallback;
    }
}
