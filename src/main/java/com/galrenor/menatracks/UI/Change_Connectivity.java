/*
 * Lets the user view and replace the server base URL. onCreate fills the field from the "url"
 * entry of the "loginPrefs" preferences, falling back to AppConfig.baseUrl, and keeps an editor
 * for those preferences; Save checks the trimmed text, then updates AppConfig.baseUrl at once and
 * stores the value, while the close area just finishes the screen.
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

import com.galrenor.menatracks.AppConfig;
import com.galrenor.menatracks.R;
import com.galrenor.menatracks.util.ActivityHelper;
import com.wang.avi.AVLoadingIndicatorView;

public class Change_Connectivity extends Activity implements View.OnClickListener{

    EditText urlInput;
    Button saveButton;
    LinearLayout closeLayout;

    private SharedPreferences.Editor prefsEditor;


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save:
                // Whitespace-only input counts as empty, so "   " shows the toast and the screen
                // stays open.
                if (urlInput.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please Enter the URL", Toast.LENGTH_LONG).show();
                } else {
                    // The running app switches at once, because request URLs such as the issue
                    // update are built from AppConfig.baseUrl when they are sent; the stored copy
                    // is what this screen shows next time.
                    AppConfig.baseUrl = urlInput.getText().toString().trim();
                    prefsEditor.putString("url", urlInput.getText().toString().trim());
                    // apply writes to disk in the background, so finish does not wait for the
                    // write.
                    prefsEditor.apply();
                    finish();

                }

                break;

            case R.id.closeContainer:
                finish();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("", "SampleApp 2015 onConfigurationChanged");
        // Rebuilds the screen from its own intent without a transition, so the layout and locale
        // are applied afresh.
        final Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();

        startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.applyLocale(this);
        setContentView(R.layout.activity_change_connectivity);
        saveButton = (Button) findViewById(R.id.save);
        closeLayout = (LinearLayout) findViewById(R.id.closeContainer);

        saveButton.setOnClickListener(this);
        closeLayout.setOnClickListener(this);

        AVLoadingIndicatorView avi = (AVLoadingIndicatorView) findViewById(R.id.progressBar);
        SharedPreferences pref = getSharedPreferences("loginPrefs", MODE_PRIVATE);
        prefsEditor = pref.edit();
        urlInput  =  (EditText) findViewById(R.id.url);
        String url = pref.getString("url", AppConfig.baseUrl);
        urlInput.setText(url);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ActivityHelper.applyLocale(this);

    }

}
