package com.galrenor.menatracks;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galrenor.menatracks.bean.UserLogin;
import com.galrenor.menatracks.util.FileUtils;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test helper: starts the backend stand-in on a free port, points the app at it, and runs the
 * main looper until the app has handled a reply.
 */
public class Backend {
    private static HttpServer server;

    public static void start() throws Exception {
        server = backend.Server.start(0);
        AppConfig.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Sends one request as the app does and returns the decrypted reply. */
    public static JSONArray call(String path, Object body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppConfig.baseUrl + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        for (Map.Entry<String, String> h : FileUtils.getHeaders().entrySet()) c.setRequestProperty(h.getKey(), h.getValue());
        try (OutputStream os = c.getOutputStream()) {
            os.write(FileUtils.encryptRequest(new Gson().toJson(body)).getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return new JSONArray(FileUtils.decryptResponse(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
    }

    /** Logs in as the login screen does and keeps the session in AppConfig. */
    public static void login(String userName, String password) throws Exception {
        UserLogin login = new UserLogin();
        login.setUserName(userName);
        login.setPassword(FileUtils.encryptRequest(password));
        login.setCompanyCode("ACME");
        login.setBranchCode("HQ");
        login.setLanguageID(2);
        JSONArray reply = call("account/login", login);
        AppConfig.currentUser = new Gson().fromJson(reply.get(0).toString(), UserLogin.class);
        AppConfig.authToken = "basic " + AppConfig.currentUser.getToken();
        Controller.setDisabled(true);
    }
}
