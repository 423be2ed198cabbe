/*
 * Collects user name, password, company and branch codes, encrypts them as JSON and posts them to
 * the account/login endpoint. On an acknowledged reply it stores the user in AppConfig, saves the
 * credentials to the loginPrefs preferences and opens BaseActivity. The language buttons set
 * AppConfig.languageId and the locale and restart the screen, while the settings and
 * forgot-password views open their own screens. A connectivity receiver and a local push receiver
 * are registered in onResume and unregistered in onPause, and the pending login request is
 * cancelled in onStop. A failed request or an unreadable reply shows the internetconnection
 * message in a MessageDialog.
 */
package com.galrenor.menatracks.UI;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.galrenor.menatracks.AppConfig;
import com.galrenor.menatracks.Controller;
import com.galrenor.menatracks.Dialogs.MessageDialog;
import com.galrenor.menatracks.R;
import com.galrenor.menatracks.TextBodyRequest;
import com.galrenor.menatracks.bean.ACK;
import com.galrenor.menatracks.bean.UserLogin;
import com.galrenor.menatracks.util.ActivityHelper;
import com.galrenor.menatracks.util.FileUtils;

import org.json.JSONArray;

/**
 * Acts as its own click and editor-action listener, so the login button, language flags,
 * remember-me buttons, settings and forgot views all dispatch through onClick by view id.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Set in onCreate from the application context; it answers the network checks in onClick and
     * onConnectivityChanged.
     */
    Controller controller;

    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Built in onCreate and registered with LocalBroadcastManager for both the
     * registrationComplete and pushNotification actions in onResume; onPause unregisters it from
     * both.
     */
    private BroadcastReceiver pushReceiver;

    EditText usernameField, passwordField, companyField,
            branchField;

    RelativeLayout rememberMeLayout;
    TextView loginButton, forgotPasswordView;
    /**
     * Last request built by performLogin, kept so onStop can cancel it and Volley will not deliver
     * its reply to a stopped screen.
     */
    TextBodyRequest loginRequest;

    /**
     * Most recent message dialog; onClick ignores login taps while it is still showing.
     */
    MessageDialog messageDialog;
    /**
     * Replaced by a new ProgressDialog on each showProgressDialog call, so hideProgressDialog only
     * dismisses the most recent one.
     */
    private AlertDialog progressDialog;

    ImageView arabicButton, englishButton;

    ImageView settingsButton;
    /**
     * False until the first connectivity broadcast has been handled, so the first connected
     * broadcast leaves the login button alone and only later ones re-enable it.
     */
    boolean connectivityChecked = false;

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onConnectivityChanged();
        }
    };

    // region Validation

    private boolean checkFieldsFilled() {
        // Fields are checked in screen order: user name, password, company, branch. The first one
        // that is blank after trimming gets focus and false is returned, so input of only spaces
        // counts as empty. Example: a filled user name and a password of spaces focus the password
        // field.
        EditText field;
        if (usernameField.getText().toString().trim().equals("")) {
            field = usernameField;
        } else if (passwordField.getText().toString().trim().equals("")) {
            field = passwordField;
        } else if (companyField.getText().toString().trim().equals("")) {
            field = companyField;
        } else if (branchField.getText().toString().trim().equals("")) {
            field = branchField;
        } else {
            return true;
        }

        field.requestFocus();
        return false;
    }

    // endregion

    private void hideProgressDialog() {
        // Dismisses only when showing, so both the response listener and handleLoginResponse can
        // call it for the same reply.
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    private void showProgressDialog() {
        if (progressDialog != null) {
            progressDialog = null;
        }
        // The custom layout is set after show(), which replaces the content AlertDialog installs
        // when it is created; set before show, it would be overwritten.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.pleasewait));
        // Back can close the dialog, but the request keeps running and its listeners still fire.
        progressDialog.setCancelable(true);
        progressDialog.show();
        progressDialog.setContentView(R.layout.custom_progress_dialog);
    }

    private void logFirebaseRegId() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        // Null means no registration id has been stored yet, which the fallback message reports.
        String regId = pref.getString("regId", null);

        Log.e(TAG, "Firebase reg id: " + regId);

        String logStr = "Firebase Reg Id is not received yet!";
        if (!TextUtils.isEmpty(regId)) {
            logStr = "Firebase reg id: " + regId;
        }

        Log.e(TAG, logStr);
    }

    public static void hideKeyboard(Activity activity) {
        // Uses the decor view's window token, so it works whichever view holds focus; the null
        // checks make it a no-op for a missing activity or window.
        if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Must run after setContentView, because each findViewById looks in the inflated
     * activity_login layout.
     */
    private void initViews() {
        usernameField = (EditText) findViewById(R.id.username);
        passwordField = (EditText) findViewById(R.id.password);
        companyField = (EditText) findViewById(R.id.company);
        branchField = (EditText) findViewById(R.id.branch);
        usernameField.requestFocus();
        usernameField.setOnEditorActionListener(this);
        passwordField.setOnEditorActionListener(this);
        companyField.setOnEditorActionListener(this);
        branchField.setOnEditorActionListener(this);
        rememberMeLayout = (RelativeLayout) findViewById(R.id.remmberMe);
        loginButton = (TextView) findViewById(R.id.login);
        forgotPasswordView = (TextView) findViewById(R.id.forgot);
        loginButton.setOnClickListener(this);
        forgotPasswordView.setOnClickListener(this);
        arabicButton = (ImageView) findViewById(R.id.arabic);
        englishButton = (ImageView) findViewById(R.id.english);
        arabicButton.setOnClickListener(this);
        englishButton.setOnClickListener(this);
        // The yes and no buttons sit in the remember-me panel; the yes handler reads
        // AppConfig.currentUser, so it must already be set.
        ImageButton yesButton = (ImageButton) findViewById(R.id.yesButton);
        ImageButton noButton = (ImageButton) findViewById(R.id.noButton);
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
        settingsButton = (ImageView) findViewById(R.id.settings);
        settingsButton.setOnClickListener(this);
    }

    /**
     * Wrapping finish in overridePendingTransition(0, 0) makes the relaunch appear without
     * animation; the new instance runs onCreate, which applies the locale before inflating views.
     */
    private void restartActivity() {
        Intent intent = new Intent(getBaseContext(), LoginActivity.class);
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    /**
     * Positional arguments are user name, password, company code, language id, device id and
     * branch code. All but the device id are trimmed, so only the device id (regId) may be null.
     * The language id must be numeric text such as "1" or "2".
     */
    void performLogin(String... strings) {
        showProgressDialog();
        UserLogin userLogin = new UserLogin();
        userLogin.setUserName(strings[0].trim());
        // The password is encrypted here on its own and again as part of the whole JSON body
        // below.
        userLogin.setPassword(FileUtils.encryptRequest(strings[1].trim()));
        userLogin.setCompanyCode(strings[2].trim());
        userLogin.setLanguageID(Integer.parseInt(strings[3].trim()));
        userLogin.setDeviceID(strings[4]);
        userLogin.setBranchCode(strings[5].trim());
        // The remaining fields are fixed values: device type 1, zero user and branch ids, an empty
        // token and image, and inactive.
        userLogin.setDeviceType(1);
        userLogin.setUserID(0);
        userLogin.setToken("");
        userLogin.setActive(false);
        userLogin.setBranchID(0);
        userLogin.setUserImg("");

        String json = new Gson().toJson(userLogin);
        Log.e("URL", AppConfig.baseUrl + "account/login");
        // The reply is expected as an encrypted JSON array with the user at element 0 and the ACK
        // at element 1.
        loginRequest = new TextBodyRequest(Request.Method.POST, AppConfig.baseUrl + "account/login", FileUtils.getHeaders(), FileUtils.encryptRequest(json), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                VolleyLog.e("Response:%n %s", response);
                try {
                    JSONArray reply = new JSONArray(FileUtils.decryptResponse(response));
                    // handleLoginResponse hides the progress dialog and either opens BaseActivity
                    // or toasts the server's sub-message.
                    handleLoginResponse(reply);
                    // Only a successful login (ACK code 1) is remembered; handleLoginResponse has
                    // shown the server's message for any other code.
                    if (reply.getJSONObject(1).getInt("Code") != 1) return;
                    SharedPreferences loginPreferences = getSharedPreferences("loginPrefs", MODE_PRIVATE);
                    SharedPreferences.Editor loginEditor = loginPreferences.edit();
                    // IsLite is read from element 0. If that key is missing, a JSONException skips
                    // every preference write below and the catch shows the connection message.
                    boolean isLite = reply.getJSONObject(0).getBoolean("IsLite");
                    Controller.setLoggedIn(true);
                    loginEditor.putBoolean("saveLogin", true);
                    // These writes come after saveLoginAndOpenBase has applied its own edit, so
                    // they overwrite UserName, CompanyName, BranchCode and Language with the raw
                    // field text and AppConfig.languageId.
                    loginEditor.putString("UserName", usernameField.getText().toString());
                    loginEditor.putString("Password", FileUtils.encryptRequest(passwordField.getText().toString()));
                    loginEditor.putString("CompanyName", companyField.getText().toString());
                    loginEditor.putString("BranchCode", branchField.getText().toString());
                    // AppConfig.languageId is "1" or "2" after a language button is pressed, so it
                    // parses to the stored language id.
                    loginEditor.putInt("Language", Integer.parseInt(AppConfig.languageId));
                    loginEditor.putInt("UserID", 0);
                    loginEditor.putBoolean("IsLite", isLite);
                    loginEditor.apply();
                } catch (Exception e) {
                    // A reply that does not decrypt (null) or parse gets the message that
                    // handleLoginResponse shows for an invalid one.
                    e.printStackTrace();
                    hideProgressDialog();
                    messageDialog = new MessageDialog(LoginActivity.this, getString(R.string.internetconnection), 2);
                    messageDialog.show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // hide the progress dialog
                VolleyLog.e("Error: ", error.getMessage());
                error.printStackTrace();
                hideProgressDialog();
                // Uses dialog type 3, the same type as the no-internet message in onClick, while
                // unreadable replies use type 2.
                messageDialog = new MessageDialog(LoginActivity.this, getString(R.string.internetconnection), 3);
                messageDialog.show();
            }
        });

        // add request to queue
        Controller.getRequestQueue(this).add(loginRequest);
    }

    /**
     * Requires AppConfig.currentUser, which handleLoginResponse sets just before calling this. The
     * mode flags and login fields come from that object, but the password comes from the field,
     * encrypted. The screen is then replaced by BaseActivity.
     */
    void saveLoginAndOpenBase() {
        SharedPreferences loginPreferences = getSharedPreferences("loginPrefs", MODE_PRIVATE);
        SharedPreferences.Editor loginEditor = loginPreferences.edit();
        Controller.setLoggedIn(true);
        loginEditor.putBoolean("saveLogin", true);
        loginEditor.putBoolean("CanAccessFullMode", AppConfig.currentUser.isCanAccessFullMode());
        loginEditor.putBoolean("CanAccessSimpleMode", AppConfig.currentUser.isCanAccessSimpleMode());
        loginEditor.putBoolean("CanAccessVisualMode", AppConfig.currentUser.isCanAccessVisualMode());
        loginEditor.putString("UserName", AppConfig.currentUser.getUserName());
        loginEditor.putString("Password", FileUtils.encryptRequest(passwordField.getText().toString()));
        loginEditor.putString("CompanyName", AppConfig.currentUser.getCompanyCode());
        loginEditor.putString("BranchCode", AppConfig.currentUser.getBranchCode());
        loginEditor.putInt("Language", AppConfig.currentUser.getLanguageID());
        loginEditor.apply();

        startActivity(new Intent(getApplicationContext(), BaseActivity.class));
        finish();
    }

    /**
     * Example: offline, the network dialog is shown and the flag is set; a later connected
     * broadcast finds the flag true and enables the login button.
     */
    public void onConnectivityChanged() {
        if (!controller.isNetworkConnected()) {
            Controller.showNetworkDialog(this);
        } else {
            if (connectivityChecked)
                loginButton.setEnabled(true);
        }
        connectivityChecked = true;
    }

    /**
     * Code 1 installs the user, resets notificationCount, sets authToken to "basic " plus the
     * token, then saves and leaves. Any other code toasts the ACK's sub-message and keeps the
     * form. Example: a reply whose ACK Code is 0 shows its SubMessage.
     */
    void handleLoginResponse(JSONArray response) {
        try {
            hideProgressDialog();
            if (FileUtils.isValidJson(response.toString())) {
                UserLogin userLogin = new Gson().fromJson(response.get(0).toString(), UserLogin.class);
                ACK ack = new Gson().fromJson(response.get(1).toString(), ACK.class);

                int code = ack.getCode();
                String message = ack.getSubMessage();
                // Hiding the remember-me panel for every valid reply unblocks the login button,
                // since onClick ignores taps while the panel is visible.
                rememberMeLayout.setVisibility(View.GONE);
                if (code == 1) {
                    AppConfig.currentUser = userLogin;
                    AppConfig.notificationCount = 0;
                    AppConfig.authToken = "basic " + userLogin.getToken();
                    saveLoginAndOpenBase();
                } else {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
            } else {
                String errorMessage = getString(R.string.internetconnection);
                messageDialog = new MessageDialog(this, errorMessage, 2);
                messageDialog.show();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            messageDialog = new MessageDialog(this, getString(R.string.internetconnection), 2);
            messageDialog.show();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View v = getCurrentFocus();

        // hide the keyboard when a touch ends or moves outside the focused text field
        if (v instanceof EditText && !v.getClass().getName().startsWith("android.webkit.")) {
            // Subtracting the view's screen origin from the raw point gives view-relative
            // coordinates; adding getLeft and getTop moves them into the parent space of the
            // bounds below. Example: a view with left 20 at screen x 40, touched at raw x 30,
            // gives x 10, which is left of 20, so the keyboard is hidden.
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            float x = event.getRawX() + v.getLeft() - location[0];
            float y = event.getRawY() + v.getTop() - location[1];
            if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_MOVE) {
                if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom())
                    hideKeyboard(this);
            }
        }
        // Every event is still passed on, so hiding the keyboard never consumes the touch.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of finishing directly; No only closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.exit))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.no), null)
                .show();
    }

    @Override
    public void onClick(View v) {
        // The editor is created on every click, but only the yes and no branches write through it.
        SharedPreferences loginPreferences = getSharedPreferences("loginPrefs", MODE_PRIVATE);
        SharedPreferences.Editor loginEditor = loginPreferences.edit();
        Intent intent = null;
        String lang = "";
        switch (v.getId()) {
            case R.id.login:
                if (messageDialog != null && messageDialog.isShowing()) {
                    return;
                }
                if (rememberMeLayout != null && rememberMeLayout.getVisibility() == View.VISIBLE) {
                    return;
                }

                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // The network check comes before the field check, so offline users see the
                // no-internet message even with empty fields.
                if (!controller.isNetworkConnected()) {
                    messageDialog = new MessageDialog(LoginActivity.this, getString(R.string.nointernet), 3);
                    messageDialog.show();
                    return;
                }
                if (checkFieldsFilled()) {
                    SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
                    // May be null when no Firebase id is stored; performLogin passes the device id
                    // through untrimmed.
                    String regId = pref.getString("regId", null);
                    performLogin(usernameField.getText().toString(), passwordField.getText().toString(), companyField.getText().toString(), AppConfig.languageId, regId, branchField.getText().toString());
                } else {
                    String errorMessage = getString(R.string.emptyfields);
                    messageDialog = new MessageDialog(this, errorMessage, 2);
                    messageDialog.show();
                }

                break;
            case R.id.arabic:
                // languageId is the language id sent at login: "1" for Arabic, "2" for
                // English.
                AppConfig.languageId = "1";
                lang = "ar";
                // The locale is applied and saved, then the screen restarts so its layout is
                // inflated again in the chosen language.
                ActivityHelper.setLocale(lang, this);
                ActivityHelper.saveLocale(lang, this);
                restartActivity();
                break;
            case R.id.english:
                AppConfig.languageId = "2";
                lang = "en";
                ActivityHelper.setLocale(lang, this);
                ActivityHelper.saveLocale(lang, this);
                restartActivity();
                break;
            // Declining to be remembered still enters the app for this session: saveLogin is
            // stored as false and BaseActivity opens.
            case R.id.noButton:
                loginEditor.putBoolean("saveLogin", false);
                loginEditor.apply();
                rememberMeLayout.setVisibility(View.GONE);
                Controller.setLoggedIn(true);
                intent = new Intent(getApplicationContext(), BaseActivity.class);
                startActivity(intent);
                finish();
                break;
            // Stores the same fields as saveLoginAndOpenBase, except for the three mode-access
            // flags.
            case R.id.yesButton:
                Controller.setLoggedIn(true);
                loginEditor.putBoolean("saveLogin", true);
                loginEditor.putString("UserName", AppConfig.currentUser.getUserName());
                loginEditor.putString("Password", FileUtils.encryptRequest(passwordField.getText().toString()));
                loginEditor.putString("CompanyName", AppConfig.currentUser.getCompanyCode());
                loginEditor.putString("BranchCode", AppConfig.currentUser.getBranchCode());
                loginEditor.putInt("Language", AppConfig.currentUser.getLanguageID());
                loginEditor.apply();
                intent = new Intent(getApplicationContext(), BaseActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.forgot:
                intent = new Intent(getApplicationContext(), forgetpassword.class);
                startActivity(intent);
                break;
            case R.id.settings:
                intent = new Intent(getApplicationContext(), Change_Connectivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Called only for configuration changes the activity declares it handles. The screen
     * relaunches with its own intent and no animation, so the layout is rebuilt.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("", "FleetApp 2015 onConfigurationChanged");
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish(); // call this to finish the current activity
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView so that the inflated views use it.
        ActivityHelper.applyLocale(this);
        setContentView(R.layout.activity_login);
        initViews();
        // The application object must be a Controller, or this cast throws.
        controller = ((Controller) getApplicationContext());

        // Firebase Notifications
        pushReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    // successfully registered
                    FirebaseMessaging.getInstance().subscribeToTopic("global");

                    logFirebaseRegId();

                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received

                    String message = intent.getStringExtra("message");

                    Toast.makeText(getApplicationContext(), "Push notification: " + message, Toast.LENGTH_LONG).show();
                }
            }
        };

        // Logs the stored id once at creation; the receiver logs it again after each
        // registrationComplete broadcast.
        logFirebaseRegId();
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Done on any of the four fields takes the same path as tapping login, including all its
        // guards; other actions fall back to default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            onClick(loginButton);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onPause() {
        // Undoes each registration made in onResume, so both receivers only run while the screen
        // is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
        super.onPause();
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // register registration complete receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver,
                new IntentFilter("registrationComplete"));

        // register new push message receiver
        // by doing this, the activity will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver,
                new IntentFilter("pushNotification"));
        // Registered with the context rather than LocalBroadcastManager, because
        // CONNECTIVITY_ACTION is a system broadcast.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ActivityHelper.applyLocale(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Also runs when BaseActivity replaces this screen, so a request still pending at that
        // point is dropped.
        if (loginRequest != null) {
            loginRequest.cancel();
        }
    }
}
