/*
 * Startup screen that shows the version and restores the server URL and any saved credentials
 * before deciding where to go. Every connectivity broadcast received while resumed runs a root
 * check. On a rooted device, a blocking dialog closes the screen; otherwise a delayed task either
 * logs in again with the saved credentials or opens the login screen. A successful login stores
 * the user and token in AppConfig and opens BaseActivity, while every failure path returns to
 * LoginActivity. onPause drops the pending task and receivers, and onStop cancels a login still in
 * flight.
 */
package com.galrenor.menatracks.UI;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import com.google.gson.Gson;

import com.google.firebase.messaging.FirebaseMessaging;
import com.galrenor.menatracks.AppConfig;
import com.galrenor.menatracks.Controller;
import com.galrenor.menatracks.R;
import com.galrenor.menatracks.TextBodyRequest;
import com.galrenor.menatracks.bean.ACK;
import com.galrenor.menatracks.bean.UserLogin;
import com.galrenor.menatracks.util.ActivityHelper;
import com.galrenor.menatracks.util.FileUtils;
import com.scottyab.rootbeer.RootBeer;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONArray;

public class Splash extends Activity {
    private static final String logTag = Splash.class.getSimpleName();
    TextBodyRequest loginRequest;
    AVLoadingIndicatorView progressIndicator;
    Handler handler = new Handler();
    private Runnable splashRunnable;
    /**
     * Read from the "saveLogin" preference in onCreate, which runs before onResume registers the
     * receivers. It is therefore set before the delayed task unboxes it.
     */
    private Boolean saveLogin;
    private BroadcastReceiver messageReceiver;
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkDeviceRoot();
        }
    };
    /**
     * The application object, cast in onCreate; it is used for the network check before logging
     * in.
     */
    Controller app;

    private void goToLogin() {
        // Finishing keeps the splash screen off the back stack once the login screen opens.
        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        finish();
    }

    private void scheduleSplash() {
        // Each connectivity broadcast schedules again; the runnable still pending is dropped first.
        if (splashRunnable != null) handler.removeCallbacks(splashRunnable);
        // The saved-credentials branch relies on AppConfig.currentUser, which onCreate fills only
        // when saveLogin is true.
        splashRunnable = new Runnable() {
            public void run() {
                if (saveLogin) {
                    if (app.isNetworkConnected()) {
                        // The id may be null if registration has not finished; loginUser stores it
                        // without trimming, so null does not fail there.
                        String regId = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE)
                                .getString("regId", null);
                        // loginUser reads its arguments by position: name, password, company,
                        // language, device id, branch. The language is turned into text here and
                        // parsed back into an int there; for example, 2 becomes "2" and then 2
                        // again.
                        loginUser(AppConfig.currentUser.getUserName(),
                                AppConfig.currentUser.getPassword(), AppConfig.currentUser.getCompanyCode()
                                , "" + AppConfig.currentUser.getLanguageID(), regId,
                                AppConfig.currentUser.getBranchCode()
                        );
                    } else {
                        // No retry is scheduled here; the next connectivity broadcast runs
                        // checkDeviceRoot again, which reschedules this task.
                        progressIndicator.setVisibility(View.GONE);
                        Controller.showNetworkDialog(Splash.this);
                    }
                } else {
                    goToLogin();
                }
            }
        };

        // The screen stays up for 3000 ms before the task decides where to go. Pause, back or a
        // newer broadcast can still remove the task in that window.
        handler.postDelayed(splashRunnable, 3000);
    }

    private void showUnauthorizedDialog(String msg) {
        // The dialog cannot be cancelled, and all three controls dismiss it and finish the
        // activity. The only way out is leaving the screen.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popupdevelopment);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.setCancelable(false);
        dialog.getWindow().setAttributes(layoutParams);

        TextView text = (TextView) dialog.findViewById(R.id.text);
        text.setText(msg);
        ImageView close = (ImageView) dialog.findViewById(R.id.close);
        Button agreeBtn = (Button) dialog.findViewById(R.id.agree);
        LinearLayout closeContainer = (LinearLayout) dialog.findViewById(R.id.closeContainer);

        agreeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        closeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });

        // The transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Reads the id stored under "regId" in the "ah_firebase" preferences. It is called from
     * onCreate and again when the registrationComplete broadcast arrives.
     */
    private void logRegistrationId() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        String regId = pref.getString("regId", null);
        Log.e(logTag, "Firebase reg id: " + regId);
        if (!TextUtils.isEmpty(regId))
            Log.e(logTag, "Firebase reg id: " + regId);
        else Log.e(logTag, "Firebase Reg Id is not received yet!");
    }

    private void showVersionName() {
        TextView versionname = (TextView) findViewById(R.id.versionname);
        String versionName;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            versionName = "1.0";
            e.printStackTrace();
        }
        versionname.setText(getString(R.string.version) + versionName);
    }

    /**
     * creds must hold six entries in the order used by the delayed task, and creds[3] must parse
     * as an integer before any request is built.
     */
    void loginUser(String... creds) {
        progressIndicator.setVisibility(View.VISIBLE);
        UserLogin user = new UserLogin();
        user.setUserName(creds[0].trim());
        user.setPassword(creds[1].trim());
        user.setCompanyCode(creds[2].trim());
        user.setLanguageID(Integer.parseInt(creds[3].trim()));
        user.setDeviceID(creds[4]);
        user.setBranchCode(creds[5].trim());
        // Gson leaves out null fields by default. Filling these with fixed values makes them
        // appear in the JSON body sent to the server.
        user.setDeviceType(1);
        user.setUserID(0);
        user.setToken("");
        user.setActive(false);
        user.setBranchID(0);
        user.setUserImg("");
        String json = new Gson().toJson(user);
        // The Gson JSON is encrypted by FileUtils before sending. The reply is decrypted and
        // parsed as a JSONArray before handleLoginResponse sees it.
        loginRequest = new TextBodyRequest(
                Request.Method.POST,
                AppConfig.baseUrl + "account/login",
                FileUtils.getHeaders(),
                FileUtils.encryptRequest(json),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        VolleyLog.v("Response:%n %s", response);
                        try {
                            handleLoginResponse(new JSONArray(
                                    FileUtils.decryptResponse(response)));
                        } catch (Exception e) {
                            // A reply that does not decrypt (null) or parse is handled as a
                            // failed request.
                            e.printStackTrace();
                            progressIndicator.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), "Internet Connection Error", Toast.LENGTH_SHORT)
                                    .show();
                            goToLogin();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley errors such as timeouts or error statuses get the same toast and
                        // return to the login screen.
                        VolleyLog.e("Error: ", error.getMessage());
                        error.printStackTrace();
                        progressIndicator.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "Internet Connection Error", Toast.LENGTH_SHORT)
                                .show();
                        goToLogin();
                    }
                });
        // The request is also kept in loginRequest so onStop can cancel it.
        Controller.getRequestQueue(Splash.this).add(loginRequest);
    }

    public void checkDeviceRoot() {
        RootBeer rootBeer = new RootBeer(this);
        // Turns off Volley's debug logging before any login request is queued.
        VolleyLog.DEBUG = false;
        if (rootBeer.isRooted()) {
            // A broadcast can arrive after the activity is destroyed, and a dialog cannot be shown
            // on a destroyed window.
            if (!isDestroyed()) {
                showUnauthorizedDialog(getResources().getString(R.string.unauthorizedError));
            }
        } else {
            scheduleSplash();
        }

    }

    /**
     * Expects index 0 to hold the user and index 1 the ACK. Code 1 logs in, -3 shows the
     * wrong-credentials toast, and any other code shows the server's subMessage. For example, code
     * 0 with subMessage "Inactive" shows "Inactive" and then returns to the login screen.
     */
    void handleLoginResponse(JSONArray js) {
        try {
            progressIndicator.setVisibility(View.GONE);
            if (FileUtils.isValidJson(js.toString())) {
                UserLogin user = new Gson().fromJson(js.get(0).toString(), UserLogin.class);
                ACK ack = new Gson().fromJson(js.get(1).toString(), ACK.class);
                int code = ack.getCode();
                String subMessage = ack.getSubMessage();
                if (code == 1) {
                    AppConfig.currentUser = user; // save current user
                    // The header value is the token with a "basic " prefix, so token "abc" becomes
                    // "basic abc".
                    AppConfig.authToken = "basic " + user.getToken();
                    startActivity(new Intent(getApplicationContext(), BaseActivity.class));
                    finish();
                    Controller.setLoggedIn(true);
                    // Returning here keeps the success path away from the goToLogin call below.
                    return;
                } else if (code == -3) {
                    Toast.makeText(getApplicationContext(), "Wrong Username or Password", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(getApplicationContext(), subMessage, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Internet Connection Error", Toast.LENGTH_SHORT)
                        .show();
            }
            // Every branch that does not log in, including an invalid reply, ends on the login
            // screen.
            goToLogin();
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(getApplicationContext(), "Internet Connection Error", Toast.LENGTH_SHORT)
                    .show();
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        // Removing the pending task keeps it from opening another screen after this one finishes.
        handler.removeCallbacks(splashRunnable);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("", "MenaTracks 2015 onConfigurationChanged");
        Intent passingIntent = getIntent();
        passingIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        // Restarting with the launching intent runs onCreate again, so the locale and layout are
        // reapplied.
        startActivity(passingIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityHelper.applyLocale(Splash.this);

        setContentView(R.layout.activity_splash);
        showVersionName();
        // "loginPrefs" holds the server URL, the saveLogin flag and the saved credentials.
        SharedPreferences sp = getSharedPreferences("loginPrefs", MODE_PRIVATE);
        SharedPreferences.Editor spEdit = sp.edit();
        // A saved URL replaces the default base URL. On the first run the default is written
        // instead, so later runs read it back.
        if (sp.contains("url")) {
            AppConfig.baseUrl = sp.getString("url", AppConfig.baseUrl);
        } else {
            spEdit.putString("url", AppConfig.baseUrl);
            spEdit.apply();
        }
        app = (Controller) getApplicationContext();
        progressIndicator = (AVLoadingIndicatorView) findViewById(R.id.progress);
        progressIndicator.setVisibility(View.VISIBLE);
        saveLogin = sp.getBoolean("saveLogin", false);
        if (saveLogin) {
            AppConfig.currentUser = new UserLogin();
            AppConfig.currentUser.setUserName(sp.getString("UserName", ""));
            AppConfig.currentUser.setCompanyCode(sp.getString("CompanyName", ""));
            AppConfig.currentUser.setPassword(sp.getString("Password", ""));
            AppConfig.currentUser.setBranchCode(sp.getString("BranchCode", ""));
            // The language falls back to 2 when none was saved.
            AppConfig.currentUser.setLanguageID(sp.getInt("Language", 2));
        }
        // One receiver serves both local actions; onResume registers it under a separate filter
        // for each.
        messageReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("registrationComplete")) {

                    // Once registration completes, the device joins the "global" topic.
                    FirebaseMessaging.getInstance().subscribeToTopic("global");
                    logRegistrationId();

                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received

                    String message = intent.getStringExtra("message");

                    Toast.makeText(getApplicationContext(), "Push notification: " + message, Toast.LENGTH_LONG).show();
                }
            }
        };
        logRegistrationId();
    }

    @Override
    protected void onPause() {
        // Unregistering here matches onResume's registrations, so each resume adds exactly one
        // registration of each receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                messageReceiver);
        super.onPause();
        unregisterReceiver(connectivityReceiver);
        // The pending task is dropped so it cannot navigate while paused; the broadcast that
        // follows the next resume schedules it again.
        if (splashRunnable != null) {
            handler.removeCallbacks(splashRunnable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver,
                new IntentFilter("registrationComplete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver,
                new IntentFilter("pushNotification"));
        // The connectivity action is a sticky broadcast, so registering here delivers one at once
        // and starts the root check and splash flow.
        registerReceiver(connectivityReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ActivityHelper.applyLocale(Splash.this);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (loginRequest != null) {
            // A cancelled Volley request delivers neither listener, so no toast or navigation
            // happens after the screen stops.
            loginRequest.cancel();
        }
    }

}
