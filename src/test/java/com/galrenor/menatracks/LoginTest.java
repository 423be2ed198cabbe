/*
 * Runs the login flow end to end under Robolectric against the Backend test server. Each test
 * builds real activities, fills their fields, clicks their views, then checks toasts, dialogs,
 * started intents and the "loginPrefs" preferences. Replies arrive asynchronously, so tests pass a
 * condition to Backend.waitFor before asserting. setUp resets the static AppConfig user and
 * language. tearDown stops the server and puts the locale back to English, because the language
 * test changes the process-wide locale and later tests compare English strings.
 */
package com.galrenor.menatracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galrenor.menatracks.UI.BaseActivity;
import com.galrenor.menatracks.UI.Change_Connectivity;
import com.galrenor.menatracks.UI.LoginActivity;
import com.galrenor.menatracks.UI.Splash;
import com.galrenor.menatracks.UI.forgetpassword;
import com.galrenor.menatracks.util.ActivityHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.time.Duration;

/** Issue 2 jobs: Splash, login, language, forgot password, server URL. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The preferences file the tests read back to check the remembered-login flag and the saved
     * server URL.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // AppConfig fields are static and outlive a test. Clearing the user and forcing language
        // "2" keeps a login or the Arabic switch from an earlier test from leaking into this one.
        AppConfig.currentUser = null;
        AppConfig.languageId = "2";
        prefs =
 RuntimeEnvironment.getApplication().getSharedPreferences("loginPrefs", 0);
    }

    @After
    public void tearDown() {
        Backend.stop();
        // Resetting the locale here, rather than inside the language test, restores English even
        // when that test fails halfway.
        ActivityHelper.setLocale("en", RuntimeEnvironment.getApplication());
    }

    /**
     * Replaces the whole text of the field found by id in the given activity. A wrong id or a view
     * that is not an EditText fails with a null or cast error.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Returns right after the click, before any reply has arrived, so each caller waits for its
     * own sign of completion: the screen finishing or a toast. Company and branch are always ACME
     * and HQ.
     */
    private static LoginActivity loginAs(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.company, "ACME");
        type(login, R.id.branch, "HQ");
        type(login, R.id.username, user);
        type(login, R.id.password, password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    @Test
    public void goodLoginOpensBaseAndIsRemembered() throws Exception {
        LoginActivity login = loginAs("admin", "admin123");
        // The login screen finishing is the sign that the reply was handled. Asserting before it
        // would find currentUser still null.
        Backend.waitFor(() -> login.isFinishing());
        assertEquals("admin", AppConfig.currentUser.getUserName());
        assertTrue(AppConfig.authToken.startsWith("basic "));
        assertEquals(BaseActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefs.getBoolean("saveLogin", false));
        // neither the plain request nor the decrypted reply (with the session token) is logged
        String token = AppConfig.currentUser.getToken();
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains(token) || l.msg.contains("\"UserName\":\"admin\"")));
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        LoginActivity login = loginAs("admin", "nope");
        // This waits for any toast and only then checks its text, so an unrelated earlier toast
        // makes the text assertion fail instead of the wait hanging.
        Backend.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Wrong Username or Password", ShadowToast.getTextOfLatestToast());
        // A refused login must leave no current user, no remembered flag and no next screen.
        assertNull(AppConfig.currentUser);
        assertFalse(prefs.getBoolean("saveLogin", false));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", Backend.dialogText()); // the server's message only
    }

    @Test
    public void emptyFieldShowsEmptyFieldsDialog() {
        // The assertion follows the click with no wait, so the empty-field check has to run on the
        // click itself, before any request is sent.
        LoginActivity login = loginAs("admin", "");
        assertEquals(login.getString(R.string.emptyfields), Backend.dialogText());
        // Focus moves to the blank field, which here is the password.
        assertTrue(login.findViewById(R.id.password).isFocused());
    }

    @Test
    public void languageSwitchRestartsInArabicAndIsKept() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.arabic).performClick();
        // "1" is the id the Arabic switch stores. setUp starts every test at "2", so this change
        // can only come from the click.
        assertEquals("1", AppConfig.languageId);
        Intent restart = shadowOf(login).getNextStartedActivity();
        assertTrue(login.isFinishing());
        // next start: the saved choice is applied again
        ActivityHelper.setLocale("en", RuntimeEnvironment.getApplication());
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, restart).setup().get();
        assertEquals("دخول", ((TextView) again.findViewById(R.id.login)).getText().toString());
        assertEquals(View.LAYOUT_DIRECTION_RTL, again.getWindow().getDecorView().getLayoutDirection());
    }

    @Test
    public void forgotPasswordRefusesEmptyThenMailsANewOneThatLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgot).performClick();
        forgetpassword forgot = Robolectric.buildActivity(forgetpassword.class, shadowOf(login).getNextStartedActivity()).setup().get();
        forgot.findViewById(R.id.reset).performClick();
        // Reset pressed with all three fields empty must be refused with the same empty-fields
        // dialog the login screen uses.
        assertEquals(forgot.getString(R.string.emptyfields), Backend.dialogText());
        type(forgot, R.id.companyforget, "ACME");
        type(forgot, R.id.branchforget, "HQ");
        type(forgot, R.id.userforget, "jdoe");
        // The server prints the password mail to standard output. System.out is swapped for a
        // buffer around the reset click and restored before any assertion, so the new password can
        // be read back afterwards.
        PrintStream out = System.out;
        ByteArrayOutputStream mail = new ByteArrayOutputStream();
        System.setOut(new PrintStream(mail, true));
        forgot.findViewById(R.id.reset).performClick();
        Backend.waitFor(() -> forgot.isFinishing());
        System.setOut(out);
        assertEquals("A new password was sent to jdoe@acme.example", ShadowToast.getTextOfLatestToast());
        loginAs("jdoe", "secret");
        // Logging in with the old password "secret" must now fail, which shows the reset replaced
        // it.
        Backend.waitFor(() -> "Wrong Username or Password".equals(ShadowToast.getTextOfLatestToast()));
        // The regex keeps only the first non-space run after the mail sentence. The (?s) flag lets
        // .* cross the other lines captured in the buffer.
        LoginActivity again = loginAs("jdoe", mail.toString().replaceAll("(?s).*Mail to jdoe@acme.example: your new password is (\\S+).*", "$1"));
        Backend.waitFor(again::isFinishing);
        assertEquals("jdoe", AppConfig.currentUser.getUserName());
    }

    @Test
    public void changedServerUrlIsStoredAndUsed() throws Exception {
        String server = AppConfig.baseUrl;
        // The real server URL is kept, and AppConfig is pointed at a local port-1 address. The
        // later login can then reach the backend only through the URL saved in the settings
        // screen.
        AppConfig.baseUrl = "http://127.0.0.1:1/";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.settings).performClick();
        Change_Connectivity settings = Robolectric.buildActivity(Change_Connectivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // A single space counts as empty: Save is refused with the URL toast and the screen stays
        // open.
        type(settings, R.id.url, " ");
        settings.findViewById(R.id.save).performClick();
        assertEquals("Please Enter the URL", ShadowToast.getTextOfLatestToast());
        type(settings, R.id.url, server);
        settings.findViewById(R.id.save).performClick();
        assertTrue(settings.isFinishing());
        assertEquals(server, prefs.getString("url", null));
        LoginActivity next = loginAs("admin", "admin123");
        Backend.waitFor(() -> next.isFinishing());
        assertEquals("admin", AppConfig.currentUser.getUserName());
    }

    @Test
    public void splashOnRootedDeviceShowsUnauthorizedDialog() {
        // A sticky connectivity broadcast is sent before Splash starts, so the screen finds a
        // network state already delivered.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Idling the main looper runs the work Splash posted, including the dialog shown on the
        // rooted device.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) splash.findViewById(R.id.versionname)).getText().toString().startsWith("Version "));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.unauthorizedError), ((TextView) dialog.findViewById(R.id.text)).getText().toString());
        dialog.findViewById(R.id.agree).performClick();
        assertTrue(splash.isFinishing());
    }

    /** Starts Splash behind the root check: the timer it schedules when the device passes it. */
    private static Splash splashPastRootCheck() throws Exception {
        // Only create() is run. The private scheduleSplash is then called by reflection with no
        // arguments, so renaming it or giving it parameters breaks every caller of this helper
        // with NoSuchMethodException.
        Splash splash = Robolectric.buildActivity(Splash.class).create().get();
        Method schedule = Splash.class.getDeclaredMethod("scheduleSplash");
        schedule.setAccessible(true);
        schedule.invoke(splash);
        // Advancing the looper three seconds fires the scheduled timer. The helper then waits for
        // Splash to finish after acting on its request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Backend.waitFor(() -> splash.isFinishing());
        return splash;
    }

    @Test
    public void splashLogsInTheRememberedUser() throws Exception {
        LoginActivity login = loginAs("jdoe", "secret");
        Backend.waitFor(() -> login.isFinishing());
        // The login above stores the remembered credentials. Clearing currentUser means the user
        // id checked below can only come from the login Splash makes itself.
        AppConfig.currentUser = null;
        Splash splash = splashPastRootCheck();
        assertEquals(BaseActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Id 2 is the user id the test server holds for jdoe.
        assertEquals(2, AppConfig.currentUser.getUserID());
    }

    @Test
    public void aReplyThatIsNotTheServersIsAConnectionError() throws Exception {
        LoginActivity first = loginAs("jdoe", "secret");
        Backend.waitFor(first::isFinishing);
        // the server setting points at the picture folder, which answers every call with a picture
        AppConfig.baseUrl += "img/";
        Splash splash = splashPastRootCheck();
        // A reply that is not the server's counts as a connection failure: a toast, then a
        // fallback to LoginActivity.
        assertEquals("Internet Connection Error", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        LoginActivity login = loginAs("jdoe", "secret");
        // After settling, the login screen must show the connection dialog and leave no progress
        // dialog showing, so the failure path also has to close its spinner.
        Backend.settle();
        assertEquals(login.getString(R.string.internetconnection), Backend.dialogText());
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }
}
