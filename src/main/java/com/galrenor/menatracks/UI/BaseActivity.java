/*
 * Hosts the logged-in screens: a sliding side menu whose rows either swap fragments into
 * frame_container or start other activities, a logout confirmation bar, and receivers for push and
 * connectivity broadcasts. onCreate checks the login state, builds the menu and pushes
 * RequestOptionsFragment as the root back stack entry. navigateToService and onBackPressed then
 * manage that stack, tagging each entry with its fragment's class name. State shared with other
 * classes is the static instance, AppConfig.currentUser and the "loginPrefs" preferences. Logout
 * blanks the user in AppConfig and posts an encrypted token update whose response and error
 * handlers all open LoginActivity.
 */
package com.galrenor.menatracks.UI;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.galrenor.menatracks.AppConfig;
import com.galrenor.menatracks.Controller;
import com.galrenor.menatracks.Dialogs.MessageDialog;
import com.galrenor.menatracks.Notification.NotificationHelper;
import com.galrenor.menatracks.Notification.RunTask;
import com.galrenor.menatracks.R;
import com.galrenor.menatracks.TextBodyRequest;
import com.galrenor.menatracks.adapter.NavDrawerAdapter;
import com.galrenor.menatracks.bean.ACK;
import com.galrenor.menatracks.bean.NavDrawerItem;
import com.galrenor.menatracks.bean.UserLogin;
import com.galrenor.menatracks.util.ActivityHelper;
import com.galrenor.menatracks.util.FileUtils;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import me.leolin.shortcutbadger.ShortcutBadger;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

public class BaseActivity extends FragmentActivity implements
        View.OnClickListener, FragmentManager.OnBackStackChangedListener {
    /**
     * Set in onCreate after the menu is built and cleared in onDestroy, so it points to the live
     * activity and is null otherwise.
     */
    public static BaseActivity instance;
    ImageView menuImage, userImage;
    TextView userNameText;
    RelativeLayout logOutLayout;
    SlidingMenu slidingMenu;
    MessageDialog messageDialog;
    /**
     * Set only by navigateToService for AboutFragment. While true, updateMenuVisibility keeps the
     * menu icon hidden and onBackPressed re-commits the previous fragment with a slide animation.
     * onBackPressed clears it once a non-About fragment comes back.
     */
    boolean animateSlide = false;
    /**
     * navigateToService reloads this from the container before comparing classes, so a stale value
     * never decides sameFragment.
     */
    Fragment currentFragment;
    Controller controller;
    // Progress Dialog
    private AlertDialog progressDialog;
    /**
     * Kept in a field so onStop can cancel a token update that is still pending.
     */
    TextBodyRequest updateTokenRequest;
    private SharedPreferences loginPrefs;
    private SharedPreferences.Editor loginPrefsEditor;
    private BroadcastReceiver pushReceiver;
    /**
     * Created with the activity on the main thread, so posted runnables can touch views; used for
     * the delayed menu icon restore.
     */
    Handler handler = new Handler();
    /**
     * Registered in onResume and unregistered in onPause. Each connectivity change re-attaches the
     * shown fragment through refreshFragment, which does nothing while offline.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshFragment();
        }
    };

    /**
     * A new dialog is built on every call. The custom layout is set after show() so it replaces
     * the dialog's default content, and it is cancelable so back can dismiss it.
     */
    private void showProgressDialog() {
        if (progressDialog != null)
            progressDialog = null;

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.pleasewait));
        progressDialog.setCancelable(true);
        progressDialog.show();
        progressDialog.setContentView(R.layout.custom_progress_dialog);
    }

    /**
     * The runnable reads animateSlide when it runs, one second after posting, not when posted.
     * Example: back from About to RequestOptionsFragment with animateSlide already reset, the icon
     * reappears after 1000 ms. AboutFragment hides the icon at once, and the pending runnable
     * keeps it hidden only while animateSlide is still true.
     */
    private void updateMenuVisibility(Fragment f) {
        String className = f.getClass().getName();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!animateSlide) {
                    menuImage.setVisibility(View.VISIBLE);
                }
            }
        }, 1000);
        if (className.equals(AboutFragment.class.getName()))
            menuImage.setVisibility(View.INVISIBLE);

    }

    /**
     * Only shows the network dialog when offline. It runs at creation and after every back stack
     * change.
     */
    private void checkNetwork() {
        if (!controller.isNetworkConnected()) {
            Controller.showNetworkDialog(this);
        }
    }

    /**
     * Must run after setContentView. Views in the menu layout are looked up after attachToActivity
     * and setMenu, some through the activity and some through the menu. Requires
     * AppConfig.currentUser to be set, because the user name is read here.
     */
    private void setupSlidingMenu() {

        // configure the SlidingMenu
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(SlidingMenu.LEFT);
        slidingMenu
                .setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setFadeDegree(0.35f);
        // SLIDING_CONTENT slides only the content area behind the menu.
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setMenu(R.layout.activity_main_menu);
        userImage = (ImageView) slidingMenu.findViewById(R.id.userImage);
        logOutLayout = (RelativeLayout) findViewById(R.id.logOut);
        userNameText = (TextView) slidingMenu.findViewById(R.id.nameuser);

        menuImage = (ImageView) findViewById(R.id.menuimage);

        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingMenu.toggle();
            }
        });
        userNameText.setText(AppConfig.currentUser.getUserName());

        // The yes and no buttons belong to the logout bar. Their clicks go to this activity's
        // onClick.
        ImageButton yesButton = (ImageButton) findViewById(R.id.yesButton);
        yesButton.setOnClickListener(this);
        ImageButton noButton = (ImageButton) findViewById(R.id.noButton);
        noButton.setOnClickListener(this);
        // Check current language
        String currentLanguage = Locale.getDefault().getDisplayLanguage();

        // getDisplayLanguage() names the language in the default locale itself, so only an English
        // default matches "English" and every other locale gets RIGHT. This overrides the
        // setMode(LEFT) made above.
        if (currentLanguage.equals("English")) {
            slidingMenu.setMode(SlidingMenu.LEFT);
        } else
            slidingMenu.setMode(SlidingMenu.RIGHT);


        // load slide menu items
        String[] navMenuTitles = getResources().getStringArray(
                R.array.nav_drawer_items);
        // Service IDs 0, 1, 2, 4 and 5 are paired with titles at the same indexes. ID 3, the
        // language switch, is left out, so the list has five rows at positions 0 to 4. Row 4 holds
        // ID 5, which NavItemClickListener treats as logout.
        ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<NavDrawerItem>();
        navDrawerItems.add(new NavDrawerItem(0, navMenuTitles[0]));
        navDrawerItems.add(new NavDrawerItem(1, navMenuTitles[1]));
        navDrawerItems.add(new NavDrawerItem(2, navMenuTitles[2]));
        navDrawerItems.add(new NavDrawerItem(4, navMenuTitles[4]));
        navDrawerItems.add(new NavDrawerItem(5, navMenuTitles[5]));
        ListView slidingMenuitemlist = (ListView) findViewById(R.id.list_slidermenu);
        slidingMenuitemlist.setOnItemClickListener(new NavItemClickListener());
        NavDrawerAdapter navDrawerAdapter = new NavDrawerAdapter(
                getApplicationContext(), navDrawerItems);
        // Adding items to the list
        slidingMenuitemlist.setAdapter(navDrawerAdapter);

    }

    /**
     * Maps list rows to service IDs. Rows 0 to 3 carry IDs 0, 1, 2 and 4 to navigateToService. Row
     * 4 opens the logout bar instead. Both paths close the menu first.
     */
    private class NavItemClickListener implements
            ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view,
                                int position, long id) {
            if (position != 4) {
                slidingMenu.toggle();
                NavDrawerItem navDrawerItem = (NavDrawerItem) parent
                        .getItemAtPosition(position);
                int serviceID = navDrawerItem.getServiceID();
                navigateToService(serviceID);
            } else {
                slidingMenu.toggle();
                logOutLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Requires showProgressDialog to have run, since progressDialog is only assigned there.
     */
    private void hideProgressDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Parameter order is user ID, branch code, device ID and device type. The first and last are
     * parsed as integers after trimming, so non-numeric text throws before any request is queued.
     * Example: the logout call passes ("<UserID>", "<BranchCode>", "", "1").
     */
    void updateUserToken(String... params) {
        showProgressDialog();
        UserLogin userToken = new UserLogin();
        userToken.setUserID(Integer.parseInt(params[0].trim()));
        userToken.setBranchCode(params[1].trim());
        userToken.setDeviceID(params[2].trim());
        userToken.setDeviceType(Integer.parseInt(params[3].trim()));
        String req = new Gson().toJson(userToken);
        // The logged body is the encrypted form, not the plain JSON.
        Log.e("JSON", FileUtils.encryptRequest(req));
        Log.e("URL", AppConfig.baseUrl + "account/UpdateUserToken");
        // The whole JSON body is encrypted, and the response is decrypted before parsing. Both
        // listeners end on LoginActivity with FLAG_ACTIVITY_CLEAR_TOP and finish this activity,
        // also when the reply does not decrypt or parse.
        updateTokenRequest = new TextBodyRequest(Request.Method.POST, AppConfig.baseUrl + "account/UpdateUserToken", FileUtils.getHeaders(), FileUtils.encryptRequest(req), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                VolleyLog.v("Response:%n %s", response);
                try {
                    // saveLoginResponse dismisses the dialog and applies the reply before this
                    // listener moves to LoginActivity.
                    saveLoginResponse(new JSONArray(FileUtils.decryptResponse(response)));
                    SharedPreferences loginPrefs = getSharedPreferences("loginPrefs", MODE_PRIVATE);
                    SharedPreferences.Editor prefsEditor = loginPrefs.edit();
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    hideProgressDialog();
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                error.printStackTrace();
                hideProgressDialog();
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }

        });

        // The shared Volley queue runs the request off the main thread and delivers both listeners
        // on it.
        Controller.getRequestQueue(this).add(updateTokenRequest);
    }

    /**
     * IDs 0 and 4 build fragments that are shown below. IDs 1 and 2 start activities. ID 3
     * switches the language. Any other ID, including the logout row's 5, does nothing here.
     */
    public void navigateToService(int serviceID, String... data) {
        Fragment fragment = null;
        Intent intent;
        switch (serviceID) {
            case 0:
                fragment = new RequestOptionsFragment();
                break;
            case 1:
                intent = new Intent(getApplicationContext(),
                        ChangePassword.class);
                startActivity(intent);
                break;
            case 2:
                intent = new Intent(getApplicationContext(),
                        Change_Connectivity.class);
                startActivity(intent);
                break;
            case 3:
                // Toggles between two locales: an "English" display language switches to "ar", any
                // other switches to "en". saveLocale stores the choice so applyLocale in later
                // onCreate calls uses it.
                String currentLanguage = Locale.getDefault().getDisplayLanguage();
                String localeToSwitchTo;
                if (currentLanguage.equals("English")) {
                    localeToSwitchTo = "ar";
                } else {
                    localeToSwitchTo = "en";
                }
                ActivityHelper.setLocale(localeToSwitchTo, this);
                ActivityHelper.saveLocale(localeToSwitchTo, this);
                break;
            case 4:
                fragment = new AboutFragment();
                // Set before the transaction below so the slide animation is applied to it.
                animateSlide = true;
                menuImage.setVisibility(View.INVISIBLE);
                break;
        }
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // True only when the container already holds a fragment of the same class. In that
            // case the top entry is popped before the replace and push, so reopening the same
            // screen swaps the instance without making the stack deeper.
            boolean sameFragment = true;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            currentFragment = fragmentManager.findFragmentById(R.id.frame_container);
            String tag = fragment.getClass().getName();
            if (this.currentFragment == null || !currentFragment.getClass().getName().equals(tag))
                sameFragment = false;

            if (animateSlide) {
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            // Clear backstack if sameFragment==true
            if (sameFragment)
                getSupportFragmentManager().popBackStack();
            currentFragment = fragment;
            // The class name is passed as both tag arguments. onBackPressed takes getName() of a
            // stored entry and looks the fragment up by tag, so the two strings must stay equal.
            transaction.replace(R.id.frame_container, fragment, tag);
            transaction.addToBackStack(tag);
            transaction.commit();
        }
    }

    // refresh current fragment if data updated
    public void refreshFragment() {
        if (controller.isNetworkConnected()) {
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.frame_container);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                    .beginTransaction();
            fragmentTransaction.detach(f);
            fragmentTransaction.attach(f);
            fragmentTransaction.commit();
        }

    }

    /**
     * A null or blank URL leaves the current image as it is. Otherwise Picasso loads the image
     * asynchronously, shows the male placeholder meanwhile and resizes the result to 120 by 120
     * pixels.
     */
    void loadUserImage(final String userImage) {
        if (userImage != null && !userImage.trim().equals("")) {
            RequestCreator requestCreator = Picasso.get()
                    .load(userImage);
            requestCreator.placeholder(R.drawable.male);
            requestCreator.resize(120, 120);
            requestCreator.into(this.userImage);
        }
    }

    /**
     * Expects an array of [UserLogin, ACK]. The dialog is dismissed and the logout bar hidden
     * whatever the code. Code 1 installs the user as AppConfig.currentUser. Other codes only toast
     * the ACK sub-message. Invalid JSON shows the connection message in a MessageDialog of type 2.
     * Any exception, such as an array with fewer than two items, is printed and swallowed.
     */
    void saveLoginResponse(JSONArray jLoginData) {
        try {
            hideProgressDialog();
            if (FileUtils.isValidJson(jLoginData.toString())) {
                Object currentObject = jLoginData.get(0);
                Gson gson = new Gson();
                UserLogin user = gson.fromJson(currentObject
                        .toString(), UserLogin.class);
                Object currentObjectAck = jLoginData.get(1);
                ACK ack = new Gson().fromJson(currentObjectAck.toString(), ACK.class);
                int code = ack.getCode();
                String ackMsg = ack.getSubMessage();
                logOutLayout.setVisibility(View.GONE);
                if (code == 1) {
                    AppConfig.currentUser = user;
                    AppConfig.notificationCount = 0;
                    // Example: token "abc" gives authToken "basic abc".
                    AppConfig.authToken = "basic " + user.getToken();
                } else {
                    Toast.makeText(getApplicationContext(), ackMsg,
                            Toast.LENGTH_SHORT).show();
                }

            } else {
                String internetMsg = getString(R.string.internetconnection);
                messageDialog = new MessageDialog(this, internetMsg,
                        2);
                messageDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Registered in onCreate; runs after each commit or pop changes the stack.
     */
    @Override
    public void onBackStackChanged() {
        Fragment current = getSupportFragmentManager()
                .findFragmentById(R.id.frame_container);
        if (current != null) {
            Log.i("Current fragment=", current.getClass().getSimpleName());
            updateMenuVisibility(current);
        }

        checkNetwork();
    }

    /**
     * An open menu is only closed. With more than one entry, the entry at count minus 2 names the
     * previous fragment, since tags and entry names are both class names. Example: stack
     * [RequestOptions, About] has count 2, so index 0 yields RequestOptionsFragment's name, which
     * findFragmentByTag resolves. With one entry or none, the exit dialog appears instead.
     */
    @Override
    public void onBackPressed() {
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.toggle();
        } else {
            // Only Pop if more than one exists - otherwise, exit
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {

                Fragment topFragment = getSupportFragmentManager()
                        .findFragmentById(R.id.frame_container);
                if (topFragment != null)
                    Log.i("topFragment=", topFragment.getClass().getSimpleName());
                // Peek second last (last == topFragment) fragment from the stack
                String tag = getSupportFragmentManager()
                        .getBackStackEntryAt(
                                getSupportFragmentManager()
                                        .getBackStackEntryCount() - 2).getName();

                Fragment previousFragment = getSupportFragmentManager().findFragmentByTag(tag);
                currentFragment = previousFragment;
                if (previousFragment != null)
                    Log.i("previousFragment=", previousFragment.getClass().getSimpleName());
                if (animateSlide) {
                    // When the lookup yields the fragment already on top, it returns with the
                    // stack unchanged.
                    if (previousFragment == topFragment)
                        return;
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                            .beginTransaction();
                    // animateSlide is cleared only when going back to a non-About fragment, and
                    // that transition gets the slide animation.
                    if (!(previousFragment instanceof AboutFragment) && animateSlide) {
                        animateSlide = false;
                        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right,
                                R.anim.slide_out_left);
                    }
                    // The replace and its push are queued before the two pops below, and the pops
                    // run after them in order.
                    fragmentTransaction.replace(
                            R.id.frame_container, previousFragment, previousFragment.getClass()
                                    .getName());
                    fragmentTransaction.addToBackStack(previousFragment.getClass().getName());
                    fragmentTransaction.commit();
                    getSupportFragmentManager().popBackStack();
                }
                getSupportFragmentManager().popBackStack();

            } else {
                new AlertDialog.Builder(this)
                        .setMessage("Are you sure you want to exit ?")
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        finish();
                                    }
                                }).setNegativeButton("No", null).show();
            }

        }
    }

    /**
     * Handles the logout bar's buttons. "No" just hides the bar. "Yes" turns off saved login,
     * blanks the shared user in place, resets language and notification count, marks the app
     * logged out, sends the token update and clears the badge.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.noButton:
                logOutLayout.setVisibility(View.GONE);
                break;
            case R.id.yesButton:
                SharedPreferences loginPrefs = getSharedPreferences("loginPrefs", MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = loginPrefs.edit();
                prefsEditor.putBoolean("saveLogin", false);
                prefsEditor.apply();
                AppConfig.currentUser.setUserID(0);
                AppConfig.currentUser.setBranchID(0);
                AppConfig.currentUser.setUserName("");
                AppConfig.currentUser.setCompanyCode("");
                AppConfig.currentUser.setPassword("");
                AppConfig.currentUser.setUserImg("");
                AppConfig.languageId = "2";
                AppConfig.notificationCount = 0;
                Controller.setLoggedIn(false);
                // UserID comes from loginPrefs, defaulting to 0, because currentUser's ID was
                // zeroed just above. The device ID is sent empty and the type as 1.
                updateUserToken(String.valueOf(loginPrefs.getInt("UserID", 0)), loginPrefs.getString("BranchCode", ""), "", "1");
                ShortcutBadger.applyCount(this, 0);
                break;
        }
    }

    /**
     * Android calls this only for configuration changes the activity declares it handles. The
     * activity restarts itself with the same intent and no animation so layouts and locale are
     * applied again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("", "RouteWise 2015 onConfigurationChanged");
        Intent refresh = getIntent();
        refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        startActivity(refresh);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the inflated layout uses the saved language.
        ActivityHelper.applyLocale(this);
        setContentView(R.layout.activity_base);
        FirebaseApp.initializeApp(this);
        // The token arrives asynchronously and is stored under "regId" in the "ah_firebase"
        // preferences.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String newToken = instanceIdResult.getToken();
                        Log.e("regId", newToken);
                        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("regId", newToken);
                        editor.commit();
                    }
                });

        controller = (Controller) getApplicationContext();
        // An EXIT extra marks the user logged in. Otherwise, while no user is logged in,
        // notifications are cleared and LoginActivity is opened.
        if (this.getIntent().getBooleanExtra("EXIT", false)) {
            Controller.setLoggedIn(true);
        } else {
            if (controller.isLoggedOut()) {
                NotificationManager notif = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notif.cancelAll();
                ShortcutBadger.applyCount(this, 0);
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                finish();
            }
        }

        checkNetwork();
        setupSlidingMenu();
        instance = this;

        loginPrefs = getSharedPreferences("loginPrefs", MODE_PRIVATE);
        loginPrefsEditor = loginPrefs.edit();
        // The root fragment is itself a back stack entry. A count of 1 therefore means only the
        // root is shown, and onBackPressed asks to exit instead of popping.
        RequestOptionsFragment firstFragment = new RequestOptionsFragment();
        String tag = RequestOptionsFragment.class.getName();
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();

        transaction.addToBackStack(tag);
        transaction.replace(R.id.frame_container, firstFragment, tag);
        transaction.commit();
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        // Broadcast receiver for gcm registration
        pushReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (intent.getAction().equals("pushNotification")) {
                    String message = intent.getStringExtra("message");
                    NotificationHelper mNotificationHelper = new NotificationHelper(context);
                    Intent notificationIntent = new Intent(getApplicationContext(), RunTask.class);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mNotificationHelper.sendNotification("RouteWise", message, notificationIntent, R.drawable.icon);
                }
            }
        };
    }

    /**
     * Returning false shows no options menu. The menu key toggles the side menu in onKeyDown
     * instead.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * Unregisters the push receiver and saves the current notification count before setting the
     * badge to it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
        // notificationCount is persisted as "number_of_notification" and passed to the badge; logout and
        // the exit paths pass 0 there instead.
        loginPrefsEditor.putInt("number_of_notification", AppConfig.notificationCount);
        loginPrefsEditor.commit();
        ShortcutBadger.applyCount(this, AppConfig.notificationCount);
    }

    /**
     * The menu key is consumed to toggle the side menu. All other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            slidingMenu.toggle();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * An EXIT intent reaching a running instance clears notifications and the badge, then hands
     * over to LoginActivity. In onCreate the same extra marks the user logged in instead.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("EXIT", false)) {
            NotificationManager notif = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notif.cancelAll();
            ShortcutBadger.applyCount(this, 0);
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            finish();
        }

    }

    /**
     * Paired with the registration in onResume, so connectivity changes are only handled while the
     * activity is in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(connectivityReceiver, new IntentFilter(
                "android.net.conn.CONNECTIVITY_CHANGE"));
        // The receivers stay until onDestroy; the ones from the last resume are dropped first,
        // so each broadcast is handled once.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
        // register GCM registration complete receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("registrationComplete"));
        // register new push message receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("pushNotification"));
        // Reloaded on every resume, so a new image URL in currentUser shows when returning.
        loadUserImage(AppConfig.currentUser.getUserImg());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Re-applies the saved language when the activity state is saved.
        ActivityHelper.applyLocale(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Volley does not deliver responses for cancelled requests, so neither listener runs after
        // this.
        if (updateTokenRequest != null)
            updateTokenRequest.cancel();

    }

}
