/*
 * When a notification is dismissed, this lowers the shared unread count by one and shows the new
 * count on the launcher icon's badge.
 */
package com.galrenor.menatracks.Notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galrenor.menatracks.AppConfig;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Receives "notification_cancelled" when a notification of NotificationHelper is dismissed.
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("notification_cancelled".equals(intent.getAction())) {
            // The pre-decrement means the badge gets the count after this dismissal.
            ShortcutBadger.applyCount(context, --AppConfig.notificationCount);
        }
    }
}
