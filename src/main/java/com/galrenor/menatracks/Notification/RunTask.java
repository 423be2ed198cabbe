/*
 * A Service, started by the notification tap, that lowers the shared badge count and routes the
 * user to the task or approval screen. If the intent's "Type" extra is "Task", it asks the live
 * BaseActivity instance to navigate with code 3; otherwise it uses code 4. If no instance exists
 * or that call throws, it launches Splash in a new task carrying the matching Type. It stops
 * itself for this start ID before routing and does not ask to be restarted.
 */
package com.galrenor.menatracks.Notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galrenor.menatracks.AppConfig;
import com.galrenor.menatracks.UI.BaseActivity;
import com.galrenor.menatracks.UI.Splash;

import me.leolin.shortcutbadger.ShortcutBadger;

public class RunTask extends Service {

    public RunTask() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Each start lowers AppConfig.notificationCount by one, offsetting the increment
        // NotificationHelper makes per posted notification.
        ShortcutBadger.applyCount(this,--AppConfig.notificationCount);
        // The tap is routed before this method returns, so the service stops once it has run.
        stopSelf(startId);
        try {

            if (intent != null) {

                // Let the running activity handle it; otherwise open the splash screen.
                if (intent.hasExtra("Type") && intent.getExtras().getString("Type").equals("Task")) {

                    if (BaseActivity.instance != null) {
                        try {
                            // Returning right after navigation keeps the Splash fallback from also
                            // running; if the call throws, control falls through to that fallback.
                            BaseActivity.instance.navigateToService(3,"");
                            return START_NOT_STICKY;
                        } catch (Exception e) {
                        }
                    }
                    startTaskActivity();
                } else {
                    // Every Type other than "Task", including a missing extra, takes this branch
                    // with navigation code 4.
                    if (BaseActivity.instance != null) {
                        try {
                            BaseActivity.instance.navigateToService(4,"");
                            return START_NOT_STICKY;
                        } catch (Exception e) {
                        }
                    }
                    startApprovalActivity();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Every path returns START_NOT_STICKY, so if the process is killed the service is not
        // recreated for this start.
        return START_NOT_STICKY;
    }
    private void startTaskActivity(){

        Intent intent;
        intent = new Intent(getApplicationContext(), Splash.class);
        intent.putExtra("Type",  "Task");


        // A Service has no activity task of its own, so FLAG_ACTIVITY_NEW_TASK is needed to start
        // an activity from it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
    }

    /**
     * This matches startTaskActivity except that its Type extra is "Approval".
     */
    private void startApprovalActivity(){

        Intent intent;
        intent = new Intent(getApplicationContext(), Splash.class);
        intent.putExtra("Type",  "Approval");


        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
    }



}
