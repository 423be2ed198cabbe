package backend;

import com.galrenor.menatracks.AesCipher;
import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * account/login, forgotpassword, changepassword and UpdateUserToken.
 */
class Account {
    static void register() {
        Server.route("account/login", (body, session) -> {
            JsonObject user = Store.findUser(Store.str(body, "CompanyCode"), Store.str(body, "BranchCode"), Store.str(body, "UserName"));
            if (user == null || !password(body, "Password").equals(user.get("Pass").getAsString())) {
                return Server.reply(null, -3, "Wrong Username or Password");
            }
            JsonObject out = user.deepCopy();
            out.remove("Pass");
            out.addProperty("Token", Store.newSession(user));
            out.addProperty("LanguageID", Store.num(body, "LanguageID", 2));
            if (body.has("DeviceID")) user.add("DeviceID", body.get("DeviceID"));
            return Server.reply(out, 1, "Welcome " + user.get("FullName").getAsString());
        });
        Server.route("account/forgotpassword", (body, session) -> {
            JsonObject user = Store.findUser(Store.str(body, "CompanyCode"), Store.str(body, "BranchCode"), Store.str(body, "UserName"));
            if (user == null) return Server.reply(null, -3, "No such user");
            user.addProperty("Pass", UUID.randomUUID().toString().substring(0, 8));
            System.out.println("Mail to " + user.get("Email").getAsString() + ": your new password is " + user.get("Pass").getAsString());
            return Server.reply(null, 1, "A new password was sent to " + user.get("Email").getAsString());
        });
        Server.route("account/changepassword", (body, user) -> {
            if (!password(body, "Password").equals(user.get("Pass").getAsString())) {
                return Server.reply(null, -3, "Current password is wrong");
            }
            user.addProperty("Pass", password(body, "NewPassword"));
            return Server.reply(null, 1, "Password changed");
        });
        Server.route("account/UpdateUserToken", (body, user) -> {
            JsonObject blank = new JsonObject();
            blank.addProperty("UserID", 0);
            blank.addProperty("Token", "");
            blank.addProperty("UserName", "");
            blank.addProperty("UserRoleID", 1);
            if (user != null) {
                user.remove("DeviceID");
                Store.sessions.values().removeIf(u -> u == user);
            }
            return Server.reply(blank, 1, "Logged out");
        });
    }

    /** A password field is encrypted on its own inside the body. */
    private static String password(JsonObject body, String key) throws Exception {
        String value = Store.str(body, key);
        return value.isEmpty() ? "" : new AesCipher().decrypt(value).trim();
    }
}
