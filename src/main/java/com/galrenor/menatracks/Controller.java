/*
 * Application subclass that owns a single Volley request queue for the whole process and a static
 * logged-in flag that screens check. It also reports whether a network is connected and shows the
 * no-internet message dialog. getRequestQueue works only when this class is the app's application,
 * because it casts the application context.
 */
package com.galrenor.menatracks;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.galrenor.menatracks.Dialogs.MessageDialog;

/**
 * The application: network state, the logged-in flag and the request queue.
 */
public class Controller extends Application {
    // true while a user is logged in
    private static boolean loggedIn;
    // the app's one request queue, started at its first use
    private RequestQueue requestQueue;

    /** The app's request queue, so that its dispatcher threads are started once, not per request. */
    public static RequestQueue getRequestQueue(Context context) {
        // The cast throws ClassCastException if the application object is not a Controller.
        Controller app = (Controller) context.getApplicationContext();
        // The queue is created lazily on the application context, so it outlives any single
        // activity and later calls reuse it.
        if (app.requestQueue == null) app.requestQueue = Volley.newRequestQueue(app);
        return app.requestQueue;
    }

    public static void setLoggedIn(boolean loggedIn) {
        // The flag is static, so it is shared by every caller and lasts until the process ends or
        // this is called again.
        Controller.loggedIn = loggedIn;
    }

    /**
     * True when no user is logged in, so the caller sends the user to the login screen.
     */
    public boolean isLoggedOut() {
        return !loggedIn;
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null active network means that no network is connected, so that case also returns
        // false.
        return info != null && info.isConnected();
    }

    public static void showNetworkDialog(Activity activity) {
        new MessageDialog(activity, activity.getString(R.string.nointernet), 3).show();
    }
}
