/*
 * Exercises each tool screen against a 400×300 blue photo crossed by a white band: compress,
 * format convert, add and remove watermark. It also covers the picker's camera tile and the
 * storage-permission paths. The helpers chain the flow: tapTile opens a tile from a fresh main
 * screen, next builds whatever screen was started last, and openTool walks the entry screen and
 * picker to the editor. captureSave must be called before a save click. waitFor and drain let
 * background work finish and post its results. near and exact pixel checks then compare the saved
 * bytes with the known photo.
 */
package com.weltario.camera.activity.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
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
import com.weltario.camera.activity.MainActivity;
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
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    /**
     * The photo's fill colour, checked exactly where output is lossless and with near where it may
     * not be.
     */
    static final int BLUE = 0xFF2050A0;
    /**
     * Static, so it survives across tests while the clock restarts. tapTile uses it to push each
     * test's click further out.
     */
    static int tiles;
    File photo;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        // 400x300 blue photo with a white band across the middle (the "watermark").
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(BLUE);
        // Rows 140 to 159 are white across the full width, a 20-pixel band around y 150 that the
        // watermark tests erase.
        for (int y = 140; y < 160; y++) {
            for (int x = 0; x < 400; x++) {
                b.setPixel(x, y, Color.WHITE);
            }
        }
        // Stored under Pictures/in so that the picker lists it and openTool can compare its
        // absolute path.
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
            // The class is loaded by name from the intent. A missing class becomes an
            // AssertionError, so the test fails rather than throwing a checked exception.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about 10 s, idling the main looper so results posted from
        // workers are applied.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static void drain(java.util.concurrent.ExecutorService executor) throws Exception {
        // get() blocks until the empty task has run. If the executor runs tasks in order, earlier
        // work has finished too, and the looper idle then delivers what it posted back.
        executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AppCompatActivity tapTile(int tileId) {
        AppCompatActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.findViewById(R.id.tab_tools).performClick();
        // ClickGuard's last click time outlives a test while the clock restarts: keep clicks apart.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(++tiles * 10));
        host.findViewById(tileId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    /** Taps the tools-tab tile, goes through the tool's entry and the picker, returns the editor. */
    <T extends Activity> T openTool(int tileId, Class<T> editor) {
        Activity entry = next(tapTile(tileId));
        Activity picker = next(entry);
        assertTrue(picker instanceof PhotoPickerActivity);
        RecyclerView grid = picker.findViewById(R.id.picker_grid);
        // Idled so the grid lays out its children before child 0 is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        grid.getChildAt(0).performClick();
        assertTrue(picker.isFinishing());
        // The picker returns OK and also starts the editor with the chosen path, which the next
        // two checks confirm.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Activity out = next(picker);
        assertEquals(photo.getAbsolutePath(), out.getIntent().getStringExtra("SELECTED_PHOTOS"));
        // cast throws ClassCastException if a different screen was started.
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
        // Each channel must differ by under 40, so lossy output still matches: for example,
        // 32,80,160 against 60,100,140 passes with gaps 28, 20 and 20.
        return Math.abs(Color.red(a) - Color.red(b)) < 40 && Math.abs(Color.green(a) - Color.green(b)) < 40
                && Math.abs(Color.blue(a) - Color.blue(b)) < 40;
    }

    @Test
    public void compressFromToolsTab() throws Exception {
        CompressImageActivity a = openTool(R.id.lay_option4, CompressImageActivity.class);
        // The photo is loaded and a first compression has produced an estimate before any button
        // is used.
        waitFor(() -> a.sourceBitmap != null && a.estimateText.getText().length() > 0);
        assertTrue(a.originalSizeText.getText().toString().contains("400×300"));
        a.findViewById(R.id.compress_size_720).performClick();
        // The 720 button changes the limit and starts a recompression on the executor, which drain
        // then waits for.
        assertEquals(720, a.maxSide);
        drain(a.executor);
        ByteArrayOutputStream bytes = captureSave();
        a.findViewById(R.id.compress_save).performClick();
        waitFor(() -> !a.compressing && bytes.size() > 0);
        assertEquals("已保存：Pictures/Compress", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        Bitmap saved = decode(bytes);
        // Under the 720 limit the saved photo keeps its 400×300 size.
        assertEquals(400, saved.getWidth());
        assertEquals(300, saved.getHeight());
        assertTrue(near(BLUE, saved.getPixel(20, 20)));
    }

    @Test
    public void formatConvertFromToolsTab() throws Exception {
        FormatConvertActivity a = openTool(R.id.lay_option6, FormatConvertActivity.class);
        a.findViewById(R.id.format_png).performClick();
        assertEquals(android.view.View.GONE, a.qualityLayout.getVisibility());
        drain(a.executor);
        // Draining lets the info text update to the chosen output format.
        assertTrue(a.infoText.getText().toString().contains("输出 PNG"));
        ByteArrayOutputStream bytes = captureSave();
        a.findViewById(R.id.btn_save).performClick();
        waitFor(a::isFinishing);
        byte[] data = bytes.toByteArray();
        // 0x89 followed by 'P' starts the PNG signature, proving the output format. PNG is
        // lossless, so the pixels below match exactly.
        assertEquals((byte) 0x89, data[0]);
        assertEquals('P', data[1]);
        Bitmap saved = decode(bytes);
        assertEquals(400, saved.getWidth());
        assertEquals(Color.WHITE, saved.getPixel(200, 150));
        assertEquals(BLUE, saved.getPixel(10, 10));
    }

    @Test
    public void addWatermarkFromToolsTab() throws Exception {
        AddWatermarkEditActivity a = openTool(R.id.lay_option3, AddWatermarkEditActivity.class);
        waitFor(() -> a.resultBitmap != null);
        a.findViewById(R.id.awe_color_red).performClick();
        a.findViewById(R.id.awe_position).performClick();
        // Tapping the red colour and the position button each leave their index at 3.
        assertEquals(3, a.colorIndex);
        assertEquals(3, a.positionIndex);
        ByteArrayOutputStream bytes = captureSave();
        a.findViewById(R.id.awe_confirm).performClick();
        waitFor(a::isFinishing);
        Bitmap saved = decode(bytes);
        assertEquals(400, saved.getWidth());
        assertEquals(300, saved.getHeight());
        // Red text in the bottom right corner, the rest of the photo untouched.
        int red = 0;
        // This scans the bottom-right quarter of the picture, x 200–399 and y 200–299. More than
        // 20 reddish pixels there show the watermark text landed in that corner.
        for (int y = 200; y < 300; y++) {
            for (int x = 200; x < 400; x++) {
                int c = saved.getPixel(x, y);
                red += Color.red(c) > 120 && Color.blue(c) < 120 ? 1 : 0;
            }
        }
        assertTrue(red > 20);
        assertTrue(near(BLUE, saved.getPixel(20, 20)));
    }

    /** Drags the brush along the white band from x 120 to 280 of the photo. */
    static void stroke(WatermarkEraseView view) {
        // Photo coordinates go through imageMatrix into view coordinates. The drag runs along y
        // 150 inside the band: down at x 120, a move at the midpoint 200, up at 280.
        float[] p = {120, 150, 280, 150};
        view.imageMatrix.mapPoints(p);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (p[0] + p[2]) / 2, p[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, p[2], p[3], 0));
    }

    @Test
    public void removeWatermarkFromToolsTab() throws Exception {
        RemoveWatermarkEditActivity a = openTool(R.id.lay_option2, RemoveWatermarkEditActivity.class);
        WatermarkEraseView view = a.eraseView;
        stroke(view);
        // The stroke erased the white band at (200,150) to near the surrounding blue. Undo brings
        // the white back and redo reapplies the erase.
        assertTrue(near(BLUE, view.getResultBitmap().getPixel(200, 150)));
        a.findViewById(R.id.undoButton).performClick();
        assertEquals(Color.WHITE, view.getResultBitmap().getPixel(200, 150));
        a.findViewById(R.id.rwe_redo).performClick();
        assertTrue(near(BLUE, view.getResultBitmap().getPixel(200, 150)));
        // After restore the same stroke brings the white back, so the brush now paints original
        // pixels. The undo below drops that stroke, leaving the earlier erase for the save.
        a.findViewById(R.id.restoreButton).performClick();
        stroke(view);
        assertEquals(Color.WHITE, view.getResultBitmap().getPixel(200, 150));
        a.findViewById(R.id.undoButton).performClick();
        ByteArrayOutputStream bytes = captureSave();
        a.findViewById(R.id.saveButton).performClick();
        waitFor(a::isFinishing);
        Bitmap saved = decode(bytes);
        assertEquals(400, saved.getWidth());
        assertTrue(near(BLUE, saved.getPixel(200, 150)));
        // x 20 lies outside the 120–280 stroke, so the band stays white there in the saved file.
        assertTrue(near(Color.WHITE, saved.getPixel(20, 150)));
    }

    /** Mid-stroke, the guide drawn on screen is as wide as the brush that the stroke erases with. */
    @Test
    public void eraseGuideShowsTheBrushWidth() {
        WatermarkEraseView view = Robolectric.buildActivity(RemoveWatermarkEditActivity.class,
                new Intent().putExtra("SELECTED_PHOTOS", photo.getPath())).setup().get().eraseView;
        float[] p = {200, 150};
        view.imageMatrix.mapPoints(p);
        long t = SystemClock.uptimeMillis();
        // Down and move with no up leave the stroke in progress, 60 px either side of the photo's
        // point (200,150).
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0] - 60, p[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, p[0] + 60, p[1], 0));
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        int guide = 0;
        for (int y = 0; y < shown.getHeight(); y++) {
            // The column at p[0]−30 lies inside the dragged segment. Counting its pixels with red
            // above 80 gives the guide's on-screen height.
            guide += Color.red(shown.getPixel((int) p[0] - 30, y)) > 80 ? 1 : 0;
        }
        // The guide's height must equal the brush diameter, twice brushRadius, within 2 pixels.
        assertEquals(view.brushRadius * 2, guide, 2);
    }

    @Test
    public void pickerCameraTileTakesPhotoAndBackCancels() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.CAMERA");
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "Capture";
        // A camera activity is registered for ACTION_IMAGE_CAPTURE so the picker finds one to
        // start.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Intent intent = new Intent(app, PhotoPickerActivity.class).putExtra("MAX_COUNT", 1).putExtra("SHOW_CAMERA", true)
                .putExtra("NEXT_ACTIVITY", IdPhotoEditActivity.class.getName());
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, intent).setup().get();
        RecyclerView grid = picker.findViewById(R.id.picker_grid);
        // Two items: the camera tile first, then the one photo in Pictures.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("拍照", ((TextView) grid.getChildAt(0).findViewById(R.id.picker_item_label)).getText().toString());
        grid.getChildAt(0).performClick();
        Intent capture = shadowOf(picker).getNextStartedActivityForResult().intent;
        // The camera app writes its photo through the Uri it was handed.
        try (OutputStream out = app.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(Files.readAllBytes(photo.toPath()));
        }
        // The result carries no data, so the picker must take the photo from the Uri it supplied.
        // It then finishes OK and starts NEXT_ACTIVITY with a path that decodes to 400 wide.
        shadowOf(picker).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(IdPhotoEditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(400, BitmapFactory.decodeFile(next.getStringExtra("SELECTED_PHOTOS")).getWidth());

        PhotoPickerActivity other = Robolectric.buildActivity(PhotoPickerActivity.class).setup().get();
        // A picker opened without extras answers back with RESULT_CANCELED.
        other.onBackPressed();
        assertTrue(other.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
    }

    @Test
    public void tileWithoutStorageAccessAsksFirst() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.READ_EXTERNAL_STORAGE");
        AppCompatActivity host = tapTile(R.id.lay_option4);
        // Without storage the tile first shows a tips dialog whose message starts with the tool's
        // name. Cancel closes it and starts nothing.
        assertTrue(((TextView) host.findViewById(R.id.tv_tips_message)).getText().toString().startsWith("图片压缩"));
        host.findViewById(R.id.tv_tips_cancel).performClick();
        assertEquals(null, host.findViewById(R.id.tv_tips_message));
        assertEquals(null, shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void entryWithoutStorageAccessWaitsForTheAnswer() {
        Application app = RuntimeEnvironment.getApplication();
        String[] storage = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        for (Class<? extends Activity> entry : java.util.List.of(IdPhotoActivity.class, RemoveWatermarkActivity.class,
                AddWatermarkActivity.class, CompressImageActivity.class, FigurineActivity.class,
                FormatConvertActivity.class, LiveAnimateActivity.class)) {
            // Granted from the start: the picker opens at once.
            Intent direct = shadowOf(Robolectric.buildActivity(entry).setup().get()).getNextStartedActivity();
            shadowOf(app).denyPermissions(storage);
            Activity denied = Robolectric.buildActivity(entry).setup().get();
            Activity asking = Robolectric.buildActivity(entry).setup().get();
            assertFalse(denied.isFinishing() || asking.isFinishing());
            // Neither denied screen finishes while waiting, and the request went out with code 2.
            assertEquals(2, shadowOf(asking).getLastRequestedPermission().requestCode);
            // Clears any queued starts so that the read below sees only the start caused by the
            // answer.
            shadowOf(app).clearNextStartedActivities();
            // -1 is PERMISSION_DENIED: a denied answer finishes the entry screen.
            denied.onRequestPermissionsResult(2, storage, new int[]{-1, -1});
            assertTrue(denied.isFinishing());
            // Granting again also restores storage for the next entry's direct start.
            shadowOf(app).grantPermissions(storage);
            asking.onRequestPermissionsResult(2, storage, new int[]{0, 0});
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(direct.toUri(0), shadowOf(app).getNextStartedActivity().toUri(0));
            // The granted answer starts the picker exactly once, with the same intent as the
            // direct start.
            assertEquals(null, shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void editorsCloseWithoutAPhoto() {
        Intent none = new Intent();
        Intent broken = new Intent().putExtra("SELECTED_PHOTOS", new File(photo.getParent(), "missing.jpg").getPath());
        // With no path the editor finishes during create and toasts 未选择图片. A path to a missing
        // file finishes it with 图片加载失败.
        assertTrue(Robolectric.buildActivity(AddWatermarkEditActivity.class, none).create().get().isFinishing());
        assertEquals("未选择图片", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(Robolectric.buildActivity(RemoveWatermarkEditActivity.class, none).create().get().isFinishing());
        assertTrue(Robolectric.buildActivity(RemoveWatermarkEditActivity.class, broken).create().get().isFinishing());
        assertEquals("图片加载失败", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
