/*
 * Exercises the main shell reached after a login: BaseActivity's sliding menu, fragment navigation
 * and back handling, the request home's mode buttons, the about page, password change and logout.
 * Each test starts a Backend in setUp and stops it in tearDown. open() logs in and starts
 * BaseActivity through the Backend, keeping the controller so a test can later deliver a new
 * intent to the same instance. Fragment checks idle the main looper first, since transactions run
 * on it, and menu rows are clicked by position, so these tests fix the row order.
 */
package com.galrenor.menatracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galrenor.menatracks.UI.AboutFragment;
import com.galrenor.menatracks.UI.BaseActivity;
import com.galrenor.menatracks.UI.ChangePassword;
import com.galrenor.menatracks.UI.Change_Connectivity;
import com.galrenor.menatracks.UI.LoginActivity;
import com.galrenor.menatracks.UI.NewRequestFullMode;
import com.galrenor.menatracks.UI.NewRequestPredefinedRequest;
import com.galrenor.menatracks.UI.NewRequestSimpleMode;
import com.galrenor.menatracks.UI.RequestOptionsFragment;
import com.galrenor.menatracks.UI.ViewRequests;
import com.galrenor.menatracks.bean.UserLogin;
import com.galrenor.menatracks.util.FileUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Issue 3 jobs: the main shell after a login. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    /**
     * Kept so exitIntentReturnsToLogin can hand a new intent to the already running activity.
     */
    private ActivityController<BaseActivity> controller;
    private BaseActivity base;

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    private void open(String user, String password) throws Exception {
        controller = Backend.loginAndStart(BaseActivity.class, user, password);
        base = controller.get();
        // Idles after start so the first fragment and the views that depend on the login are in
        // place before any check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown() {
        // Fragment commits wait on the main looper, so idling first makes the lookup see the
        // current fragment in frame_container.
        shadowOf(Looper.getMainLooper()).idle();
        return base.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /**
     * Clicks a menu row by child position and returns the class of the activity it started, or
     * null when the row swaps a fragment instead.
     */
    private String clickRow(int position) {
        ListView rows = base.findViewById(R.id.list_slidermenu);
        rows.performItemClick(rows.getChildAt(position), position, position);
        Intent next = shadowOf(base).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Row order is 0 request home, 1 change password, 2 connectivity, 3 about. The menu key closes
     * the menu that the image button opened.
     */
    @Test
    public void menuTogglesAndOpensItsRows() throws Exception {
        open("admin", "admin123");
        assertTrue(shown() instanceof RequestOptionsFragment);
        // The SlidingMenu is expected as the first child of the content view.
        SlidingMenu menu = (SlidingMenu) ((ViewGroup) base.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("admin", ((TextView) base.findViewById(R.id.nameuser)).getText().toString());
        base.findViewById(R.id.menuimage).performClick();
        assertTrue(menu.isMenuShowing());
        base.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertFalse(menu.isMenuShowing());
        assertEquals(ChangePassword.class.getName(), clickRow(1));
        assertEquals(Change_Connectivity.class.getName(), clickRow(2));
        clickRow(3);
        assertTrue(shown() instanceof AboutFragment);
        clickRow(0);
        assertTrue(shown() instanceof RequestOptionsFragment);
    }

    @Test
    public void backPopsThenAsksBeforeExit() throws Exception {
        open("admin", "admin123");
        // Service 4 shows About on top of request home. The first back pops it; the second asks
        // before exiting, and the positive button finishes the activity.
        base.navigateToService(4);
        assertTrue(shown() instanceof AboutFragment);
        base.onBackPressed();
        assertTrue(shown() instanceof RequestOptionsFragment);
        base.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to exit ?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(base.isFinishing());
    }

    @Test
    public void requestHomeShowsAllowedModesAndOpensThem() throws Exception {
        // jdoe sees only the simple mode entry. admin sees the new-request options after
        // NewRequests is clicked and 400 ms of looper time has passed.
        open("jdoe", "secret");
        View home = shown().getView();
        assertEquals(View.VISIBLE, home.findViewById(R.id.simple_mode_container).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.predfined_request_container).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.fullmode_request_container).getVisibility());
        // Opening again as admin replaces base, so the home view is fetched anew.
        open("admin", "admin123");
        home = shown().getView();
        home.findViewById(R.id.NewRequests).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, home.findViewById(R.id.optionsNewRequest).getVisibility());
        // Parallel arrays: clicking the view at ids[i] must start the activity opens[i].
        int[] ids = {R.id.viewRequests, R.id.simple_mode_container, R.id.predfined_request_container, R.id.fullmode_request_container};
        Class<?>[] opens = {ViewRequests.class, NewRequestSimpleMode.class, NewRequestPredefinedRequest.class, NewRequestFullMode.class};
        for (int i = 0; i < ids.length; i++) {
            home.findViewById(ids[i]).performClick();
            assertEquals(opens[i].getName(), shadowOf(base).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aboutShowsVersionAndLink() throws Exception {
        open("admin", "admin123");
        base.navigateToService(4);
        View about = shown().getView();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.versionname)).getText().toString());
        TextView link = about.findViewById(R.id.linkmenaip);
        assertEquals("SoftHouse", link.getText().toString());
        // The link's URL lives in a URLSpan on its text, so the visible label and the target are
        // checked separately.
        URLSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class);
        assertEquals("http://www.softhouse.example/", spans[0].getURL());
    }

    /**
     * Checks run in order: empty fields, a mismatched confirmation, an unreachable server (send
     * must stay enabled for a retry), then a real change. A final login with the encrypted new
     * password shows the server stored it.
     */
    @Test
    public void changePasswordRefusesBadInputAndStoresTheNewOne() throws Exception {
        Backend.login("jdoe", "secret");
        ChangePassword screen = Robolectric.buildActivity(ChangePassword.class).setup().get();
        EditText current = screen.findViewById(R.id.currentpassword), fresh = screen.findViewById(R.id.newpassword),
                confirm = screen.findViewById(R.id.confirmpassword);
        screen.findViewById(R.id.send).performClick();
        assertEquals("Please Fill Mandatory Fields", ShadowToast.getTextOfLatestToast());
        current.setText("secret");
        fresh.setText("newpass");
        confirm.setText("other");
        screen.findViewById(R.id.send).performClick();
        assertEquals("Confirm Password is not identical to New Password", ShadowToast.getTextOfLatestToast());
        confirm.setText("newpass");
        // baseUrl is a static shared by all code, so it is restored before the next send.
        String server = AppConfig.baseUrl;
        AppConfig.baseUrl = "http://127.0.0.1:1/"; // no server there: the user may send again
        screen.findViewById(R.id.send).performClick();
        Backend.waitFor(() -> screen.getString(R.string.internetconnection).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.findViewById(R.id.send).isEnabled());
        AppConfig.baseUrl = server;
        screen.findViewById(R.id.send).performClick();
        Backend.waitFor(screen::isFinishing);
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
        UserLogin login = new UserLogin();
        login.setUserName("jdoe");
        login.setPassword(FileUtils.encryptRequest("newpass"));
        login.setCompanyCode("ACME");
        login.setBranchCode("HQ");
        JSONArray reply = Backend.call("account/login", login);
        // Element 1 of the login reply carries the Code; this test takes 1 as a successful login.
        assertEquals(1, reply.getJSONObject(1).getInt("Code"));
    }

    /**
     * Restarting Backend drops the session from the earlier login, so the change is answered as an
     * expired session and the screen finishes into LoginActivity.
     */
    @Test
    public void changePasswordAfterTheSessionEndedOpensLogin() throws Exception {
        Backend.login("jdoe", "secret");
        Backend.stop();
        Backend.start(); // the server restarted and knows the session no more
        ChangePassword screen = Robolectric.buildActivity(ChangePassword.class).setup().get();
        for (int id : new int[]{R.id.currentpassword, R.id.newpassword, R.id.confirmpassword}) ((EditText) screen.findViewById(id)).setText("secret");
        screen.findViewById(R.id.send).performClick();
        Backend.waitFor(screen::isFinishing);
        assertEquals("Session expired, please log in again", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutAsksThenReturnsToLoginAndForgetsTheUser() throws Exception {
        open("admin", "admin123");
        // saveLogin is set to true first, so reading false later, with true as the default, shows
        // that logout wrote false rather than leaving the key unset.
        RuntimeEnvironment.getApplication().getSharedPreferences("loginPrefs", 0).edit().putBoolean("saveLogin", true).commit();
        clickRow(4);
        assertEquals(View.VISIBLE, base.findViewById(R.id.logOut).getVisibility());
        base.findViewById(R.id.yesButton).performClick();
        Backend.waitFor(base::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(base).getNextStartedActivity().getComponent().getClassName());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("loginPrefs", 0).getBoolean("saveLogin", true));
    }

    @Test
    public void exitIntentReturnsToLogin() throws Exception {
        open("admin", "admin123");
        // RequestDetails sends EXIT with CLEAR_TOP; a singleTop BaseActivity receives it in onNewIntent
        ActivityInfo info = base.getPackageManager().getActivityInfo(base.getComponentName(), PackageManager.GET_META_DATA);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
        // newIntent delivers the EXIT intent to the running instance, as singleTop would; it must
        // start LoginActivity and finish base.
        controller.newIntent(new Intent(base, BaseActivity.class).putExtra("EXIT", true).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        assertEquals(LoginActivity.class.getName(), shadowOf(base).getNextStartedActivity().getComponent().getClassName());
        assertTrue(base.isFinishing());
    }
}
