/*
 * Posts expanded-text status-bar notifications. A tap starts a Service from the caller's intent,
 * and dismissing one broadcasts to NotificationBroadcastReceiver. Each post uses
 * AppConfig.notificationCount as its notification ID, then increments the counter and pushes the
 * new value to the launcher badge. That static counter is also adjusted by other classes, so it
 * serves as the running badge total.
 */
package com.galrenor.menatracks.Notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.galrenor.menatracks.AppConfig;

import me.leolin.shortcutbadger.ShortcutBadger;

public class NotificationHelper {
    private Context context;


    public NotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * Creates the pending intent broadcast when a notification is dismissed.
     */
    private PendingIntent createCancelIntent() {
        Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
        intent.setAction("notification_cancelled");
        // With request code 0 and no flags, repeated calls return the existing PendingIntent for
        // this action instead of creating a new one.
        return PendingIntent.getBroadcast(context, 0, intent, 0);

    }

    /**
     * Shows notification on status bar
     */
    private void showNotification(NotificationCompat.Builder builder, int icon, String tickerText, String contentText, PendingIntent contentIntent,
                                  Uri mSound

    ) {

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(contentText);


        builder.setSmallIcon(icon);
        builder.setTicker(tickerText);
        builder.setWhen(0);
        builder.setAutoCancel(true);
        builder.setContentTitle(tickerText);
        builder.setContentIntent(contentIntent);
        // When expanded, BigTextStyle shows the full contentText; the collapsed line still uses
        // setContentText.
        builder.setStyle(bigTextStyle);
        builder.setSmallIcon(icon);
        builder.setContentText(contentText);
        builder.setDeleteIntent(createCancelIntent());

        Notification mNotification = builder.build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Each notification gets its own id, then the badge count is updated.
        notificationManager.notify(AppConfig.notificationCount++, mNotification);


        // This runs after the post-increment: with the counter at 3, the notification took ID 3
        // and the badge now shows 4.
        ShortcutBadger.applyCount(context, AppConfig.notificationCount);

    }


    /**
     * Builds a notification that starts the given service intent when tapped.
     */
    public void sendNotification(String title, String contentText, Intent  appIntent, int iconResId) {

        // A null or empty text posts nothing.
        if(TextUtils.isEmpty(contentText)){
            // Returning early posts nothing and leaves the counter and badge untouched.
            return;
        }
        // The caller's intent is changed in place, and these activity flags travel with it even
        // though it is delivered to a Service.
        appIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with request code 0 and an equal
        // intent, so only the newest notification for that intent starts the service.
        PendingIntent contentIntent = PendingIntent.getService(context, 0, appIntent, PendingIntent.FLAG_CANCEL_CURRENT);



        Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        showNotification(builder, iconResId, title, contentText, contentIntent, defaultUri);
    }



}
