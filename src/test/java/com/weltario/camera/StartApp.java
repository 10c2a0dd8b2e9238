/*
 * Builds the main screen with camera and storage granted, then follows a chain of taps. After each
 * step snap lays the window out at a fixed size, draws it into a bitmap and writes a PNG. The
 * activity variable is the only shared state: it is swapped for any screen a tap starts, so later
 * taps look in that screen.
 */
package com.weltario.camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.weltario.camera.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches the LAUNCHER activity, taps the views named in -Dtaps=a,b,c (resource id
 * names, in order) and writes target/start-N.png after each step. An activity a tap starts is
 * launched and becomes the screen the next tap looks in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Granted up front so no tap stops at a permission tips dialog.
        shadowOf(MApp.instance).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        snap(activity, 0);
        // With no taps property the split yields one empty name, which is skipped, so only start-0
        // is written.
        String taps = System.getProperty("taps", "");
        int step = 0;
        for (String name : taps.split(",")) {
            if (name.isEmpty()) continue;
            // An unknown name gives id 0, and the null check below then reports that name and the
            // current screen.
            int id = activity.getResources().getIdentifier(name.trim(), "id", activity.getPackageName());
            View view = activity.findViewById(id);
            if (view == null) throw new IllegalArgumentException("no view " + name + " on " + activity);
            view.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Only an intent with an explicit component is followed. Implicit intents leave the
            // current screen in place.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            }
            snap(activity, ++step);
        }
    }

    /**
     * Renders the current window into a PNG at target/start-step.png and prints which screen it
     * was.
     */
    private static void snap(Activity activity, int step) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // A decor view that has not been laid out reports 0 and falls back to 480×800. Forcing an
        // exact measure and layout gives every child a size before drawing.
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if target
        // does not exist.
        File out = new File("target/start-" + step + ".png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("start: " + activity.getClass().getSimpleName() + " -> " + out);
    }
}
