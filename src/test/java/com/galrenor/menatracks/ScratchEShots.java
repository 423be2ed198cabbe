package com.galrenor.menatracks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Spinner;

import com.galrenor.menatracks.UI.NewRequestPredefinedRequest;
import com.galrenor.menatracks.UI.NewRequestSimpleMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchEShots {
    static void shot(Activity a, String name) throws Exception {
        for (int i = 0; i < 20; i++) { Thread.sleep(50); shadowOf(android.os.Looper.getMainLooper()).idle(); }
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/E-" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
    @Test
    public void shots() throws Exception {
        Backend.start();
        Backend.login("admin", "admin123");
        NewRequestSimpleMode a = SimpleModeTest.openWithProject();
        ((Spinner) a.findViewById(1)).setSelection(3);
        shot(a, "simple");
        a.findViewById(R.id.submit).performClick();
        shot(a, "simple-refused");
        NewRequestPredefinedRequest p = Robolectric.buildActivity(NewRequestPredefinedRequest.class).setup().get();
        Spinner projects = p.findViewById(R.id.spinnerProjects);
        Backend.waitFor(() -> projects.getCount() == 4);
        projects.setSelection(1);
        PredefinedTest.titles(p);
        shot(p, "pre");
        Backend.stop();
    }
}
