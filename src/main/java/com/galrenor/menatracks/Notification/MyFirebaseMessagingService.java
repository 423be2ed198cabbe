/*
 * Handles Firebase Cloud Messaging callbacks. A refreshed registration token is stored in private
 * preferences and announced with a local broadcast. An incoming notification payload becomes both
 * a status-bar notification and a local broadcast. Tapping the notification opens BaseActivity if
 * the app's process is found running, otherwise Splash. Both broadcasts use LocalBroadcastManager,
 * so only receivers registered in this process get them.
 */
package com.galrenor.menatracks.Notification;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.galrenor.menatracks.R;
import com.galrenor.menatracks.UI.BaseActivity;
import com.galrenor.menatracks.UI.Splash;

import java.util.List;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    public MyFirebaseMessagingService() {
    }

    /**
     * Matches by process name only and does not examine the importance field, so a running process
     * in the background also yields true. A null list from the system yields false.
     */
    public static boolean isAppInForeground(Context context, String appPackageName) {
        ActivityManager activityManager = (ActivityManager)  context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses)
            if (appProcess.processName.equals(appPackageName))
                return true;
        return false;
    }

    private void showNotification(String title, String body) {

        Intent intent = null;

        int pendingIntentFlag;

        if (isAppInForeground(getApplicationContext(),getApplicationContext().getPackageName())) {
            intent = new Intent(this, BaseActivity.class);
            // With the app running, CLEAR_TOP together with SINGLE_TOP reuses an existing
            // BaseActivity instead of stacking a new one, and UPDATE_CURRENT refreshes an existing
            // PendingIntent's extras.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT ;
        } else {
            intent = new Intent(this, Splash.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // ONE_SHOT lets the PendingIntent fire only once, so a second tap on the same pending
            // record does nothing.
            pendingIntentFlag = PendingIntent.FLAG_ONE_SHOT;
        }


        // Request code 0 with the same target means repeated notifications share one PendingIntent
        // record, which the chosen flag then updates or makes single-use.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                pendingIntentFlag);


        // The second constructor argument is the notification channel ID; setSound(null) leaves
        // the builder with no sound of its own.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "ariel.ogg")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(null)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed ID 0 makes each new message replace the previous notification from this
        // service instead of adding another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    @Override
    public void onNewToken(String token) {
        Log.d("MyFirebaseMsgService", "Refreshed token");

        // Stored under "regId" in "ah_firebase"; apply() writes asynchronously.
        SharedPreferences sp =getSharedPreferences("ah_firebase",
                MODE_PRIVATE);
        // apply() updates the in-memory preferences at once, so a receiver of the broadcast below
        // that reads "regId" through the same preferences already sees the new token.
        SharedPreferences.Editor spe = sp.edit();

        spe.putString("regId", token);
        spe.apply();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("registrationComplete"));



        sendRegistrationToServer(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only messages with a notification payload are acted on; data-only messages are just
        // logged by sender.
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            showNotification(remoteMessage.getNotification().getTitle(),remoteMessage.getNotification().getBody());
            // The body is also sent as the "message" extra of a "pushNotification" intent for any
            // in-app receiver.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("pushNotification").putExtra("message", remoteMessage.getNotification().getBody()));
        }
    }

    private void sendRegistrationToServer(String token)
    {
    }
}
