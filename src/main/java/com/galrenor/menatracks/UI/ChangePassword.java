/*
 * Changes the logged-in user's password. Send validates the three fields, encrypts the current and
 * new passwords into a clone of AppConfig.currentUser and posts the encrypted JSON. The reply is
 * decrypted and parsed: ACK code 1 stores the new password and closes the screen, while other
 * codes clear the fields. A 401 error opens LoginActivity with the server's message, and other
 * failures show a connection message. The send button stays disabled and the progress bar visible
 * while a request runs.
 */
package com.galrenor.menatracks.UI;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.gson.Gson;

import com.galrenor.menatracks.AppConfig;
import com.galrenor.menatracks.Controller;
import com.galrenor.menatracks.R;
import com.galrenor.menatracks.TextBodyRequest;
import com.galrenor.menatracks.bean.ACK;
import com.galrenor.menatracks.bean.UserLogin;
import com.galrenor.menatracks.util.ActivityHelper;
import com.galrenor.menatracks.util.FileUtils;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONArray;
import org.json.JSONException;

public class ChangePassword extends Activity implements View.OnClickListener {
    EditText currentPasswordInput, newPasswordInput, confirmPasswordInput;
    Button sendButton;
    LinearLayout closeContainer;
    AVLoadingIndicatorView progressBar;
    Controller controller;
    Intent loginIntent;
    /**
     * Kept from the last send so a successful reply can store the encrypted new password in the
     * preferences.
     */
    String encryptedNewPassword, encryptedCurrentPassword;
    /**
     * These three hold the plain text read at the last send. handleChangeResponse reads
     * newPassword after the reply.
     */
    String confirmPassword = null;
    String newPassword = null;
    String currentPassword = null;
    TextBodyRequest changePasswordRequest;
    /**
     * Opened in onCreate on "loginPrefs", the same preference file BaseActivity uses.
     */
    private SharedPreferences.Editor prefsEditor;

    private void handleErrorResponse(VolleyError error) {
        // Only when error.networkResponse is present with status 401 is its data decoded as an
        // encrypted array holding an ACK at index 1. That ACK's getMessage text, not its
        // sub-message, is shown and LoginActivity opened. A body that does not decrypt or parse
        // gets the connection message, as any other error does.
        if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
            String responseBody = new String(
                    error.networkResponse.data);
            try {
                JSONArray result = new JSONArray(FileUtils.decryptResponse(responseBody));
                Object currentObjectAck = result.get(1);
                ACK actionCommandResult = new Gson()
                        .fromJson(currentObjectAck.toString(),
                                ACK.class);
                int ackCode = actionCommandResult.getCode();
                String ackMsg = actionCommandResult.getMessage();
                Toast.makeText(this, ackMsg, Toast.LENGTH_LONG).show();
                startActivity(new Intent(this,
                        LoginActivity.class));
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.internetconnection), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.internetconnection), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Example: new "abc" with confirm "abd" clears only the confirm field and shows the mismatch
     * toast. The empty check compares to "" exactly, so whitespace-only input counts as filled.
     */
    private void validateAndSubmit() {
        // The button is disabled before validation to block repeated submits. It is re-enabled on
        // each validation failure below, in handleChangeResponse and when the request fails.
        sendButton.setEnabled(false);
        confirmPassword = confirmPasswordInput.getText().toString();
        newPassword = newPasswordInput.getText().toString();
        currentPassword = currentPasswordInput.getText().toString();
        if (confirmPassword.equals("") || newPassword.equals("") || currentPassword.equals("")) {
            Toast.makeText(this, "Please Fill Mandatory Fields", Toast.LENGTH_SHORT)
                    .show();
            sendButton.setEnabled(true);
        } else if (!newPassword.equals(confirmPassword)) {
            confirmPasswordInput.setText("");
            Toast.makeText(this,
                    "Confirm Password is not identical to New Password",
                    Toast.LENGTH_SHORT).show();
            sendButton.setEnabled(true);
        } else {
            sendChangePassword();
        }
    }

    /**
     * Restarts itself with the same intent and no animation, so the layout and locale are applied
     * again.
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

    /**
     * A logged-out state opens LoginActivity. An offline state only shows the network dialog, and
     * setup continues in both cases.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.applyLocale(this);
        setContentView(R.layout.activity_change_password);
        controller = (Controller) getApplicationContext();
        if (controller.isLoggedOut()) {
            loginIntent = new Intent(getApplicationContext(),
                    LoginActivity.class);
            startActivity(loginIntent);
            finish();
        }
        if (!controller.isNetworkConnected()) {
            Controller.showNetworkDialog(this);
        }
        currentPasswordInput = (EditText) findViewById(R.id.currentpassword);
        confirmPasswordInput = (EditText) findViewById(R.id.confirmpassword);
        newPasswordInput = (EditText) findViewById(R.id.newpassword);

        sendButton = (Button) findViewById(R.id.send);
        closeContainer = (LinearLayout) findViewById(R.id.closeContainer);

        sendButton.setOnClickListener(this);
        closeContainer.setOnClickListener(this);
        progressBar = (AVLoadingIndicatorView) findViewById(R.id.progressBar);
        SharedPreferences loginPrefs = getSharedPreferences("loginPrefs", MODE_PRIVATE);
        prefsEditor = loginPrefs.edit();
    }

    /**
     * Works on a clone so the shared currentUser keeps its old password until the server accepts
     * the change. Each password is encrypted on its own, and then the whole JSON body is encrypted
     * again.
     */
    void sendChangePassword(String... params) {
        progressBar.setVisibility(View.VISIBLE);
        encryptedCurrentPassword = FileUtils.encryptRequest(currentPassword);
        encryptedNewPassword = FileUtils.encryptRequest(newPassword);
        UserLogin user = null;
        try {
            user = (UserLogin) AppConfig.currentUser.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        user.setPassword(encryptedCurrentPassword);
        user.setNewPassword(encryptedNewPassword);
        user.setLanguageID(AppConfig.currentUser.getLanguageID());
        String req = new Gson().toJson(user);
        changePasswordRequest = new TextBodyRequest(Request.Method.POST, AppConfig.baseUrl + "account/changepassword", FileUtils.getHeaders(), FileUtils.encryptRequest(req), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                VolleyLog.v("Response:%n %s", response);
                try {
                    handleChangeResponse(new JSONArray(FileUtils.decryptResponse(response)));
                } catch (Exception e) {
                    // A reply that does not decrypt (null) or parse is shown as handleChangeResponse
                    // shows an invalid one.
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    sendButton.setEnabled(true);
                    Toast.makeText(getApplicationContext(),
                            "Internet Connection Error", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                error.printStackTrace();
                progressBar.setVisibility(View.GONE);
                sendButton.setEnabled(true);
                handleErrorResponse(error);
            }

        });

        // Runs on the shared Volley queue; both listeners are delivered on the main thread.
        Controller.getRequestQueue(this).add(changePasswordRequest);
    }

    /**
     * Expects the ACK at index 1. The progress bar is hidden and the button re-enabled first. Code
     * 1 updates the user and the stored password, then closes. Other codes clear all three fields
     * and focus the current password. The ACK sub-message is shown in both cases.
     */
    void handleChangeResponse(JSONArray result) {
        try {
            progressBar.setVisibility(View.GONE);
            sendButton.setEnabled(true);
            if (FileUtils.isValidJson(result.toString())) {

                Object currentObjectAck = result.get(1);
                ACK actionCommandResult = new Gson()
                        .fromJson(currentObjectAck.toString(), ACK.class);
                int ackCode = actionCommandResult.getCode();
                String ackMsg = actionCommandResult.getSubMessage();

                if (ackCode == 1) {
                    // currentUser keeps the plain text, while loginPrefs stores the encrypted
                    // form.
                    AppConfig.currentUser.setPassword(newPassword);
                    prefsEditor.putString("Password", encryptedNewPassword);
                    prefsEditor.commit();
                    finish();
                } else {
                    confirmPasswordInput.setText("");
                    newPasswordInput.setText("");
                    currentPasswordInput.setText("");
                    currentPasswordInput.requestFocus();
                }
                // The application context is used, so the toast still shows after finish() on
                // success.
                Toast.makeText(getApplicationContext(), ackMsg,
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(),
                        "Internet Connection Error", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Send starts validation; the close container just finishes the screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.send:
                validateAndSubmit();
                break;
            case R.id.closeContainer:
                finish();
                break;
            default:
                break;
        }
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
        // A cancelled Volley request delivers to neither listener.
        if (changePasswordRequest != null)
            changePasswordRequest.cancel();
    }


}
