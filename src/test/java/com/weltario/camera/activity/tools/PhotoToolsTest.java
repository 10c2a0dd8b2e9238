/*
 * Runs each photo tool end to end: tools tab, entry screen, picker, editor, then save. Checks use
 * real pixels of the result and of the bytes written to a MediaStore stream. setUp grants storage
 * and routes the first image insert into saved. launch drops a test photo into Pictures and walks
 * to the editor. waitFor polls while idling the main looper, so work on background threads can
 * post its results back. open skips the tabs and hands a photo path straight to a screen, leaving
 * its lifecycle to the test.
 */
package com.weltario.camera.activity.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.weltario.camera.R;
import com.weltario.camera.activity.MainActivity;
import com.weltario.psd.activities.PhotoPickerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import click.ClickGuard;
import helper.GifEncoderTest;
import segmentation.PortraitSegmenterTest;

/** Each photo tool run as a person would: tools tab, entry screen, picker, editor, save. */
@RunWith(RobolectricTestRunner.class)
public class PhotoToolsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Receives the bytes of the first image the screen writes through the content resolver;
     * decoded, they are the saved file.
     */
    private final ByteArrayOutputStream saved = new ByteArrayOutputStream();

    @Before
    public void setUp() throws Exception {
        // ClickGuard keeps the last click time in a static; each test's clock starts afresh.
        Field last = ClickGuard.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // Written through reflection because the clock restarts per test while this static keeps
        // the previous test's value.
        last.setLong(null, -1);
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        // Registered before any save, so the save's output lands in saved rather than being lost.
        shadowOf(app.getContentResolver()).registerOutputStream(
                Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), saved);
    }

    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(Activity activity, int id) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 600 rounds of 50 ms, about 30 s. Each round idles the main looper so results
        // posted from worker threads are delivered, and the final assert fails the test on
        // timeout.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private <T extends Activity> T next(Class<T> type) {
        // Read from the application's shadow, so a start from any activity is seen; the intent is
        // consumed.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Tools page -> option -> entry screen -> picker -> taps the photo; returns the editor. */
    private <T extends Activity> T launch(int option, Class<? extends Activity> entry, Class<T> editor, Bitmap photo, int cell) throws Exception {
        // The photo goes into the public Pictures folder so that the picker lists it.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "photo.png"))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppCompatActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_tools).performClick();
        // The first click after setUp reset ClickGuard; tap spaces out this one.
        tap(main, option);
        // The entry screen starts the picker and finishes itself.
        assertTrue(next(entry).isFinishing());
        PhotoPickerActivity picker = next(PhotoPickerActivity.class);
        RecyclerView grid = picker.findViewById(R.id.picker_grid);
        // cell is the adapter position tapped in the picker grid; tapping it sends the photo on to
        // the editor.
        grid.findViewHolderForAdapterPosition(cell).itemView.performClick();
        return next(editor);
    }

    @Test
    public void idPhotoCutsOutPortraitOnChosenColourWithSuitAndSaves() throws Exception {
        IdPhotoEditActivity edit = launch(R.id.lay_option1, IdPhotoActivity.class, IdPhotoEditActivity.class,
                PortraitSegmenterTest.figure(true), 1);
        // Size, background colour and then confirm: the cut-out is rendered on a worker and
        // appears as overlayBitmap.
        tap(edit, R.id.size_6);
        tap(edit, R.id.color_2);
        tap(edit, R.id.btn_confirm);
        waitFor(() -> edit.overlayBitmap != null);
        Bitmap photo = edit.overlayBitmap;
        assertEquals(600, photo.getWidth());
        assertEquals(600, photo.getHeight());
        // A pixel at the left edge is pure background colour, while the centre at row 230 is
        // covered by the figure.
        assertEquals(0xFF2F6BFF, photo.getPixel(5, 300));
        assertNotEquals(0xFF2F6BFF, photo.getPixel(300, 230));
        // The square frame crops the wall above the head away: the head reaches up to row 60.
        assertNotEquals(0xFF2F6BFF, photo.getPixel(300, 60));
        // The body runs off the crop's bottom edge and keeps its dark colour down to the last row.
        assertTrue(Color.blue(photo.getPixel(300, 599)) < 100);
        // Once rendered, the confirm button's label switches to the save label, so the next
        // confirm saves.
        assertEquals("保存证件照", edit.confirmButton.getText().toString());

        tap(edit, R.id.dress_1);
        DressOverlayView overlay = edit.dressOverlay;
        assertEquals(View.VISIBLE, overlay.getVisibility());
        float[] before = new float[9], after = new float[9];
        // Value index 5 is the matrix's y translation.
        overlay.matrix.getValues(before);
        long t = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // The finger moves from y 50 to y 20, a drag of −30, so the suit's y translation must fall
        // by exactly 30.
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 20, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 20, 0));
        overlay.matrix.getValues(after);
        assertEquals(before[5] - 30, after[5], 0.01);

        tap(edit, R.id.btn_confirm);
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
        Bitmap file = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size());
        assertEquals(600, file.getWidth());
        // The suit, dragged up from the bottom edge, covers the body above it and no longer the bottom rows.
        int suit = file.getPixel(300, 400), bottom = file.getPixel(300, 595);
        // Blue far above green marks the suit's colour at row 400, while the bottom rows no longer
        // show that gap.
        assertTrue(Color.blue(suit) - Color.green(suit) > 60);
        assertTrue(Color.blue(bottom) - Color.green(bottom) < 30);
    }

    @Test
    public void liveAnimationSavesTwelveFrameLoopingGif() throws Exception {
        Bitmap photo = PortraitSegmenterTest.figure(true);
        LiveAnimateActivity live = launch(R.id.lay_option7, LiveAnimateActivity.class, LiveAnimateActivity.class, photo, 0);
        tap(live, R.id.strongButton);
        // The strong preset sets a zoom of exactly 1.18.
        assertEquals(1.18f, live.intensity.zoom, 0f);
        tap(live, R.id.generateButton);
        waitFor(() -> "GIF已保存".equals(ShadowToast.getTextOfLatestToast()));
        // The first insert's RELATIVE_PATH shows where the GIF was filed.
        ShadowContentResolver.InsertStatement insert = shadowOf(live.getContentResolver()).getInsertStatements().get(0);
        assertEquals("Pictures/LiveAnimate", insert.getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // The saved GIF is passed to GifEncoderTest.firstOfTwelve, and that bitmap's width must
        // equal the photo's.
        assertEquals(photo.getWidth(), GifEncoderTest.firstOfTwelve(saved.toByteArray()).getWidth());
    }

    @Test
    public void figurineSavesRenderedResult() throws Exception {
        Bitmap photo = PortraitSegmenterTest.figure(true);
        FigurineActivity figurine = launch(R.id.lay_option5, FigurineActivity.class, FigurineActivity.class, photo, 0);
        // The photo is decoded off the main thread, so the test waits for it before using the
        // buttons.
        waitFor(() -> figurine.sourceBitmap != null);
        tap(figurine, R.id.figurine_strong_btn);
        tap(figurine, R.id.figurine_save_btn);
        waitFor(figurine::isFinishing);
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
        Bitmap file = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size());
        // The saved pixel is compared against makeFigurine run directly on the same photo with the
        // same arguments.
        Bitmap expected = FigurineActivity.makeFigurine(photo, 10, 1.25f);
        int a = file.getPixel(100, 250), b = expected.getPixel(100, 250);
        // Red and blue may each differ by 12, so small rendering differences between the two paths
        // still pass.
        assertEquals(Color.red(b), Color.red(a), 12);
        assertEquals(Color.blue(b), Color.blue(a), 12);
    }

    /** Opens a screen on the photo directly, as the picker does, keeping its controller. */
    private <T extends Activity> ActivityController<T> open(Class<T> type, Bitmap photo) throws Exception {
        // Written to the cache directory: this path skips the picker and is passed in the
        // SELECTED_PHOTOS extra.
        File file = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The controller is returned unstarted, so each test chooses how far the lifecycle goes.
        return Robolectric.buildActivity(type, new Intent().putExtra("SELECTED_PHOTOS", file.getPath()));
    }

    /** Screens left while a task still runs: its late result neither crashes them nor is lost. */
    @Test
    public void leftMidTaskNoCrashAndGifStillSaved() throws Exception {
        Bitmap photo = PortraitSegmenterTest.figure(true);
        // Figurine: its photo arrives after the screen is gone and starts no preview.
        open(FigurineActivity.class, photo).create().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        // ID photo: segmentation comes back after the screen is gone and starts no render.
        ActivityController<IdPhotoEditActivity> id = open(IdPhotoEditActivity.class, photo).setup();
        id.get().confirmButton.performClick();
        CountDownLatch segmented = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time in order, so the latch opens only after tasks
        // queued before it have run. The screen is then destroyed before the looper delivers their
        // results.
        AsyncTask.SERIAL_EXECUTOR.execute(segmented::countDown);
        segmented.await();
        id.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        // LIVE: the GIF being made still draws the photo, is saved, and frees it afterwards.
        ActivityController<LiveAnimateActivity> live = open(LiveAnimateActivity.class, photo).setup();
        tap(live.get(), R.id.generateButton);
        // Destroyed right after generate is tapped: the GIF must still be saved, and afterwards
        // the photo bitmap is recycled.
        live.pause().stop().destroy();
        waitFor(() -> "GIF已保存".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(live.get().bitmap.isRecycled());
    }
}
