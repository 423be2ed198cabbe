/*
 * Test helper for driving the app against a local HTTP server. start binds the server to a free
 * port and points AppConfig.baseUrl at it; stop shuts it down. call sends a request with the app's
 * headers and encryption and decrypts the JSON reply. login uses call to set AppConfig and the
 * logged-in flag the way a real login would. waitFor and settle run Robolectric's paused main
 * looper until Volley's background threads and the looper have nothing left to do. The remaining
 * helpers answer started activities, read or tap dialogs, and fetch stored requests.
 */
package com.galrenor.menatracks;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.galrenor.menatracks.bean.RequestClass;
import com.galrenor.menatracks.bean.UserLogin;
import com.galrenor.menatracks.util.FileUtils;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.function.BooleanSupplier;

/**
 * Test helper: starts the backend stand-in on a free port, points the app at it, and runs the
 * main looper until the app has handled a reply.
 */
public class Backend {
    private static HttpServer server;

    public static void start() throws Exception {
        // Port 0 lets the system pick a free port, and the actual port is then read back from the
        // server's address.
        server = backend.Server.start(0);
        // The trailing slash is required because endpoint paths are appended straight to baseUrl.
        AppConfig.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static void stop() {
        // stop(0) closes the server at once, without waiting for exchanges still in progress.
        if (server != null) server.stop(0);
        server = null;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is checked before each pass, so a condition that never holds fails the test
        // after 10 s instead of hanging. A condition that is already true returns at once, without
        // running the looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            // The pause gives Volley's background threads time to post their replies to the main
            // looper before it runs.
            Thread.sleep(20);
            // idle() runs every task due on the paused main looper, which is where Volley delivers
            // replies to the app's listeners.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Runs the main looper until the app's requests are all answered and their replies handled:
     * every Volley dispatcher thread waits on an empty queue (the cache stage checked before the
     * network stage it feeds) and nothing is due on the main looper. A reply's handler that sends
     * another request keeps it waiting for that one too.
     */
    public static void settle() throws InterruptedException {
        // The looper is checked last, so a reply posted while the dispatchers were being checked
        // still counts as pending work.
        waitFor(() -> idle(CacheDispatcher.class, "mCacheQueue") && idle(NetworkDispatcher.class, "mQueue")
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Whether every dispatcher thread of the type waits on its empty queue. */
    private static boolean idle(Class<? extends Thread> type, String queue) {
        try {
            // The queue field is private, so it is read by reflection.
            Field field = type.getDeclaredField(queue);
            field.setAccessible(true);
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // A dispatcher that is running, blocked or sleeping counts as busy even with an
                // empty queue, because it may be handling a request. Only a thread that is WAITING
                // with nothing queued counts as idle.
                if (type.isInstance(thread) && (thread.getState() != Thread.State.WAITING
                        || !((BlockingQueue<?>) field.get(thread)).isEmpty())) return false;
            }
            return true;
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test instead of being read as idle.
            throw new AssertionError(e);
        }
    }

    /** Sends one request as the app does and returns the decrypted reply. */
    public static JSONArray call(String path, Object body) throws Exception {
        // A plain HttpURLConnection rather than Volley, so the call blocks until the reply arrives
        // and never needs the looper.
        HttpURLConnection c = (HttpURLConnection) new URL(AppConfig.baseUrl + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // The same headers and body encryption as the app's requests, so the server handles this
        // call the same way.
        for (Map.Entry<String, String> h : FileUtils.getHeaders().entrySet()) c.setRequestProperty(h.getKey(), h.getValue());
        try (OutputStream os = c.getOutputStream()) {
            os.write(FileUtils.encryptRequest(new Gson().toJson(body)).getBytes(StandardCharsets.UTF_8));
        }
        // For status 400 and above, getInputStream would throw, so the error body is read instead
        // and is decrypted and returned the same way.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        // Every reply must decrypt to a JSON array; anything else throws JSONException.
        return new JSONArray(FileUtils.decryptResponse(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
    }

    /** Logs in as the login screen does and keeps the session in AppConfig. */
    public static void login(String userName, String password) throws Exception {
        UserLogin login = new UserLogin();
        login.setUserName(userName);
        // Only the password is encrypted as well; the user name is sent in plain text.
        login.setPassword(FileUtils.encryptRequest(password));
        login.setCompanyCode("ACME");
        login.setBranchCode("HQ");
        // 2 is English, the same as AppConfig.languageId's default.
        login.setLanguageID(2);
        JSONArray reply = call("account/login", login);
        // The first element of the reply is the logged-in user, including its token.
        AppConfig.currentUser = new Gson().fromJson(reply.get(0).toString(), UserLogin.class);
        AppConfig.authToken = "basic " + AppConfig.currentUser.getToken();
        // With the flag set, Controller.isLoggedOut() returns false, so screens started afterwards
        // do not send the user to the login screen.
        Controller.setLoggedIn(true);
    }

    /** start(), then logs in as admin with the storage permission the attachment choosers need. */
    public static void startAsAdminWithStorage() throws Exception {
        start();
        login("admin", "admin123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Logs in and starts the screen, as the login screen leads to it. */
    public static <T extends Activity> ActivityController<T> loginAndStart(Class<T> screen, String userName, String password) throws Exception {
        login(userName, password);
        // setup() takes the screen through create, start and resume to visible, so its opening
        // requests are already queued when this returns; callers usually call settle() next.
        return Robolectric.buildActivity(screen).setup();
    }

    /** Answers the activity the screen last started for a result with RESULT_OK and data. */
    public static void returnResult(Activity screen, Intent data) {
        // This reads the most recent started-for-result intent, so it must be called after the tap
        // that started the activity being answered.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
    }

    /** The text of the latest dialog's message, or "" if it shows none. */
    public static String dialogText() {
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.messageTxt);
        return text == null ? "" : text.getText().toString();
    }

    /** Taps the add-attachment button, then the source chooser's entry (0 camera, 1 gallery, 2 document). */
    public static void chooseAttachSource(View addAttach, int item) {
        addAttach.performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
    }

    /** Attaches a document: the source chooser's "Document", then the named file in the file chooser. */
    public static void attachDocument(View addAttach, String file) {
        chooseAttachSource(addAttach, 2);
        // The file chooser opens as a platform AlertDialog, which is why it is found through
        // ShadowAlertDialog.
        ListView files = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            // Rows are matched by each item's toString, and every row equal to file is clicked; if
            // no row matches, nothing is attached and no error is raised.
            if (files.getAdapter().getItem(i).toString().equals(file)) files.performItemClick(null, i, i);
        }
    }

    /** The stored request as GetRequestDetails answers it. */
    public static JSONObject requestDetails(int issueId) throws Exception {
        RequestClass.RequestDetailsRequest body = new RequestClass.RequestDetailsRequest();
        body.setIssueID(issueId);
        // The first element of the reply is an array whose first object is the stored request.
        return call("Request/GetRequestDetails", body).getJSONArray(0).getJSONObject(0);
    }

    /** The first row of the request list (the newest request). */
    public static JSONObject newestRequest() throws Exception {
        // The empty map is serialized as {}, so the body carries no fields.
        return call("request/viewrequests", Collections.emptyMap()).getJSONArray(0).getJSONObject(0);
    }
}
