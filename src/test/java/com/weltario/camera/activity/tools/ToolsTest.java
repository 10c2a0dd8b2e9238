package com.weltario.camera.activity.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.weltario.camera.R;
import com.weltario.camera.fragment.ToolsFragment;
import com.weltario.psd.activities.PhotoPickerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    static final int BLUE = 0xFF2050A0;
    File photo;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        // 400x300 blue photo with a white band across the middle (the "watermark").
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(BLUE);
        for (int y = 140; y < 160; y++) {
            for (int x = 0; x < 400; x++) {
                b.setPixel(x, y, Color.WHITE);
            }
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "in");
        dir.mkdirs();
        photo = new File(dir, "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static void drain(java.util.concurrent.ExecutorService executor) throws Exception {
        executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the tools-tab tile, goes through the tool's entry and the picker, returns the editor. */
    <T extends Activity> T openTool(int tileId, Class<T> editor) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ToolsFragment()).commitNow();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        host.findViewById(tileId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity entry = next(host);
        Activity picker = next(entry);
        assertTrue(picker instanceof PhotoPickerActivity);
        RecyclerView grid = picker.findViewById(R.id.picker_grid);
        shadowOf(Looper.getMainLooper()).idle();
        grid.getChildAt(0).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Activity out = next(picker);
        assertEquals(photo.getAbsolutePath(), out.getIntent().getStringExtra("SELECTED_PHOTOS"));
        return editor.cast(out);
    }

    /** The bytes written to an activity's first MediaStore insert (Robolectric numbers it 1). */
    static ByteArrayOutputStream captureSave() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), bytes);
        return bytes;
    }

    static Bitmap decode(ByteArrayOutputStream bytes) {
        return BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
    }

    static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) < 40 && Math.abs(Color.green(a) - Color.green(b)) < 40
                && Math.abs(Color.blue(a) - Color.blue(b)) < 40;
    }

    @Test
    public void compressFromToolsTab() throws Exception {
        CompressImageActivity a = openTool(R.id.lay_option4, CompressImageActivity.class);
        waitFor(() -> a.sourceBitmap != null && a.estimateText.getText().length() > 0);
        assertTrue(a.originalSizeText.getText().toString().contains("400×300"));
        a.findViewById(R.id.compress_size_720).performClick();
        assertEquals(720, a.maxSide);
        drain(a.executor);
        ByteArrayOutputStream bytes = captureSave();
        a.findViewById(R.id.compress_save).performClick();
        waitFor(() -> !a.compressing && bytes.size() > 0);
        Bitmap saved = decode(bytes);
        assertEquals(400, saved.getWidth());
        assertEquals(300, saved.getHeight());
        assertTrue(near(BLUE, saved.getPixel(20, 20)));
    }
}
