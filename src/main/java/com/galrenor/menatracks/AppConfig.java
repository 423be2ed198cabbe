/*
 * Static fields that every screen reads and writes directly: the server root, the logged-in user
 * and token, the language choices, and the asset type and asset last selected.
 */
package com.galrenor.menatracks;

import com.galrenor.menatracks.bean.UserLogin;

/**
 * Settings and session state shared by every screen.
 */
public class AppConfig {
    // Server root; endpoints are appended to it, so it ends with '/'. Splash replaces it with the
    // "url" login preference, which Change_Connectivity sets.
    public static String baseUrl = "http://127.0.0.1:8080/";
    /**
     * Set at login; Backend.login also sets authToken to "basic " plus this user's token.
     */
    public static UserLogin currentUser;
    public static String authToken = "";
    // Unread notification count (also the next notification id).
    public static int notificationCount = 0;
    // Language id sent at login: "1" Arabic, "2" English.
    public static String languageId = "2";
    public static String language = "2";
    public static boolean autoAssignToGroup = false;
    public static int selectedAssetTypeId;
    public static int selectedAssetId;
}
