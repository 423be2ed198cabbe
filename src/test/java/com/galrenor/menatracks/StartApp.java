/*
 * Launches the chosen activity, then follows each activity it starts, for up to five screens. Each
 * screen gets about five seconds, in which background threads are given real time and the main
 * looper is advanced by the same amount. The last screen's view tree, and any dialog still
 * showing, is walked depth-first for visible texts and drawn into one bitmap. Native graphics mode
 * is needed so that the drawing produces real pixels. The backend, the stored url preference and
 * the sticky connectivity broadcast are all set up before the first activity is built.
 */
package com.galrenor.menatracks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): runs the backend stand-in, launches an activity of the app under
 * Robolectric (-Dactivity=NAME, default the launcher Splash) pointed at it, follows the screens it
 * opens, then prints the last one's name and texts and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Backend.start();
        // commit() writes synchronously, so the url preference is already stored when the first
        // activity reads its preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("loginPrefs", 0).edit().putString("url", AppConfig.baseUrl).commit();
        // the device's sticky connectivity broadcast
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The property takes a simple class name inside the UI package; an unknown name throws
        // ClassNotFoundException before anything is launched.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                Class.forName("com.galrenor.menatracks.UI." + System.getProperty("activity", "Splash")));
        Activity activity = null;
        // The five-screen cap stops the walk even if the screens keep starting one another.
        for (int screens = 0; intent != null && screens < 5; screens++) {
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Fifty rounds of 100 ms: the sleep gives network threads real time to answer, and
            // idleFor runs the main-looper callbacks they post, including delayed ones.
            for (int i = 0; i < 50; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            // Each call consumes one started intent; null ends the walk, so activity always holds
            // the last screen built.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        // A view that was never laid out measures 0, and createBitmap rejects a zero size, hence
        // the minimum of 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            // Centres the dialog over the screen: for a 1080×1920 root and an 800×400 dialog, it
            // is drawn at an offset of (140, 760).
            canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        // The relative path resolves against the working directory; if target does not exist, this
        // throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
        Backend.stop();
    }

    private static void printTexts(View view) {
        // Skipping a hidden view skips its whole subtree too.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint instead; buttons and edit fields are TextViews, so
            // they are included.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) System.out.println("  " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
