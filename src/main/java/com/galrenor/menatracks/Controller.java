package com.galrenor.menatracks;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galrenor.menatracks.Dialogs.MessageDialog;

/**
 * The application: network state and the logged-in flag.
 */
public class Controller extends Application {
    // true while a user is logged in
    private static boolean disabled;

    public static void setDisabled(boolean disabled) {
        Controller.disabled = disabled;
    }

    /**
     * True when no user is logged in, so the caller sends the user to the login screen.
     */
    public boolean isEnabled() {
        return !disabled;
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showNetworkDialog(Activity activity) {
        new MessageDialog(activity, activity.getString(R.string.nointernet), 3).show();
    }
}
