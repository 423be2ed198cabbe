/*
 * Tests how push messages are handled. A helper builds a Bundle in FCM's notification-message form
 * and hands it to MyFirebaseMessagingService. The posted notification is then read from the shadow
 * NotificationManager by id. Outside the app a push is found under id 0 with its own title. Inside
 * a running BaseActivity it is posted under the current AppConfig.notificationCount and raises
 * that counter, and both dismissing and tapping it must bring the counter back. A token test
 * checks that a new token is stored in preferences and logged by Splash.
 */
package com.galrenor.menatracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.galrenor.menatracks.Notification.MyFirebaseMessagingService;
import com.galrenor.menatracks.Notification.RunTask;
import com.galrenor.menatracks.UI.AboutFragment;
import com.galrenor.menatracks.UI.BaseActivity;
import com.galrenor.menatracks.UI.Splash;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by pushInApp so that tearDown can destroy the activity and the tests can compare against
     * the counter value taken before the push.
     */
    private ActivityController<BaseActivity> controller;
    private BaseActivity base;
    private int count;

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @After
    public void tearDown() {
        // The controller is null in tests that never opened BaseActivity.
        if (controller != null) controller.destroy();
        Backend.stop();
    }

    /**
     * Returns null when nothing was posted under that id, so a wrong id fails later when n.extras
     * is read.
     */
    private Notification posted(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private static String text(Notification n, String key) {
        // String.valueOf turns a missing extra into the text "null" instead of throwing, so the
        // assertion reports a readable mismatch.
        return String.valueOf(n.extras.getCharSequence(key));
    }

    /** Hands a notification message to the app's messaging service, as FCM does. */
    private static void receive(String title, String body) {
        Bundle data = new Bundle();
        // RemoteMessage reads its notification title and body from these gcm.n.* keys.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", title);
        data.putString("gcm.n.body", body);
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    /** Logs in, opens BaseActivity and receives a push message there; returns the in-app notification. */
    private Notification pushInApp() throws Exception {
        controller = Backend.loginAndStart(BaseActivity.class, "admin", "admin123");
        // One pause and resume stands for coming back from another screen; a push must still post
        // only one notification.
        controller.pause().resume(); // back from another screen: still one notification a push
        base = controller.get();
        // The counter is read just before the push. The posted id and every later count are
        // measured against this value.
        count = AppConfig.notificationCount;
        receive("Request closed", "Request 7 was closed");
        shadowOf(Looper.getMainLooper()).idle();
        return posted(count);
    }

    @Test
    public void pushMessageShowsNotificationThatOpensApp() throws Exception {
        receive("New request", "Request 7 was assigned to you");
        // The push arrives with no activity open, and its notification is found under id 0.
        Notification n = posted(0);
        assertEquals("New request", text(n, Notification.EXTRA_TITLE));
        assertEquals("Request 7 was assigned to you", text(n, Notification.EXTRA_TEXT));
        n.contentIntent.send();
        assertEquals(BaseActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newTokenIsStoredAndReachesSplash() {
        FirebaseApp.initializeApp(app); // as FirebaseInitProvider does at the app's start
        Robolectric.buildActivity(Splash.class).setup();
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-42");
        assertEquals("token-42", app.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("regId", null));
        shadowOf(Looper.getMainLooper()).idle();
        // Splash picks up the stored id only after the looper is idled, and writes it to the log
        // under the tag "Splash".
        assertTrue(ShadowLog.getLogsForTag("Splash").stream().anyMatch(l -> l.msg.equals("Firebase reg id: token-42")));
    }

    @Test
    public void dismissingReachesReceiver() throws Exception {
        pushInApp().deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing must undo the increment the push made, bringing the counter back to its value
        // from before the push.
        assertEquals(count, AppConfig.notificationCount);
    }

    @Test
    public void inAppPushPostsNotificationWhoseTapRunsRunTask() throws Exception {
        Notification n = pushInApp();
        // Inside the app the notification uses the fixed title "RouteWise", not the push's own
        // title.
        assertEquals("RouteWise", text(n, Notification.EXTRA_TITLE));
        assertEquals("Request 7 was closed", text(n, Notification.EXTRA_TEXT));
        assertEquals(count + 1, AppConfig.notificationCount);
        n.contentIntent.send();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RunTask.class.getName(), started.getComponent().getClassName());
        // Robolectric only records a started service, so the recorded intent is replayed into
        // RunTask by hand.
        Robolectric.buildService(RunTask.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Running RunTask lowers the counter back and shows AboutFragment in the main frame
        // container.
        assertEquals(count, AppConfig.notificationCount);
        assertTrue(base.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof AboutFragment);
    }
}
