/*
 * Robolectric tests for the beauty camera screen: permission prompts, the Camera2 preview session,
 * the beauty, adjust, filter and sticker panels, flash and lens switching, saving a captured JPEG,
 * and the gallery path. openWithCamera grants permissions, registers a back and a front camera,
 * builds BeautyCameraActivity and hands the fragment's TextureView a surface. idleCamera then
 * drains the fragment's camera thread and the main looper, so the camera opens and the session
 * starts. The Repeating shadow keeps the last repeating request and the last still request, so
 * tests can read the settings the fragment asked for. Tests reach into fragment fields directly
 * and drive RecyclerView rows and SeekBars through tapRow and slide.
 */
package com.weltario.camera.fragment.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Size;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.weltario.camera.R;
import com.weltario.psd.activities.PhotoPickerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import filters.FilterCatalog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BeautyCameraTest.Repeating.class)
public class BeautyCameraTest {
    /** Keeps the last repeating request, which the framework's session drops. */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl")
    public static class Repeating extends ShadowCameraCaptureSessionImpl {
        /**
         * Last request passed to setRepeatingRequest; openWithCamera clears it so a test only sees
         * requests made after the screen opened.
         */
        static CaptureRequest request;

        @Implementation
        protected int setRepeatingRequest(CaptureRequest r, CameraCaptureSession.CaptureCallback c, Handler h) {
            request = r;
            // Returns a fixed sequence id without running the request.
            return 1;
        }

        static CaptureRequest still;

        @Implementation
        protected int capture(CaptureRequest r, CameraCaptureSession.CaptureCallback c, Handler h) throws CameraAccessException {
            // Kept for the rotation test, which reads the JPEG_ORIENTATION the fragment set; the
            // shadow's own capture still runs.
            still = r;
            return super.capture(r, c, h);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<BeautyCameraActivity> ac;

    @After
    public void idle() {
        // Drains posts a test left behind so they don't spill into the next one.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void addCamera(String id, int facing, boolean flash) {
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics s = Shadow.extract(c);
        s.set(CameraCharacteristics.LENS_FACING, facing);
        s.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        // Each camera offers a single 1280x720 output size, so size selection has only one choice.
        StreamConfigurationMap map = StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(1280, 720)).build();
        s.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map);
        ((ShadowCameraManager) Shadow.extract(app.getSystemService(Context.CAMERA_SERVICE))).addCamera(id, c);
    }

    /** Opens the screen with camera permission and hands the TextureView a surface, as a device would. */
    private BeautyCameraFragment openWithCamera(boolean flash) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Cleared so a request left from an earlier test can't satisfy the preview assertions.
        Repeating.request = null;
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, flash);
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT, flash);
        ac = Robolectric.buildActivity(BeautyCameraActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        BeautyCameraFragment f = (BeautyCameraFragment) ac.get().getSupportFragmentManager().findFragmentById(R.id.container);
        SurfaceTexture st = new SurfaceTexture(0);
        f.textureView.setSurfaceTexture(st);
        // Calls the listener by hand with a 1080x1920 surface; after the loopers below run, this
        // leads to the camera being opened and the session created.
        f.surfaceTextureListener.onSurfaceTextureAvailable(st, 1080, 1920);
        idleCamera(f);
        return f;
    }

    private static void idleCamera(BeautyCameraFragment f) {
        // Camera thread first, then the main looper, so work the camera thread posts back to the
        // main thread runs in the same call.
        shadowOf(f.backgroundThread.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tapRow(RecyclerView rv, int pos) {
        shadowOf(Looper.getMainLooper()).idle();
        // A RecyclerView makes no view holders until it is measured and laid out, so
        // findViewHolderForAdapterPosition would return null. The width is exactly 1080 and the
        // height is capped at 400.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        rv.findViewHolderForAdapterPosition(pos).itemView.performClick();
    }

    private static void slide(SeekBar bar, int progress) {
        bar.setProgress(progress);
        // Calls the listener itself with fromUser true, the case a drag by the user reaches.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    @Test
    public void previewSessionStartsRepeatingRequestAndLoopFillsOverlay() throws Exception {
        BeautyCameraFragment f = openWithCamera(true);
        assertTrue(f.cameraOpened);
        assertNotNull(f.captureSession);
        // The preview request must ask for continuous-picture autofocus.
        assertEquals(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE, (int) Repeating.request.get(CaptureRequest.CONTROL_AF_MODE));
        f.beautyValues.put("smooth", 40f);
        f.refreshPreview();
        shadowOf(Looper.getMainLooper()).idle();
        // Blocks until a no-op task submitted after the refresh has run, then drains the main
        // looper so the bitmap posted back is shown on the overlay.
        f.processExecutor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, f.overlayPreview.getVisibility());
        // The overlay shows the very bitmap the fragment cached, not a copy.
        assertSame(f.cachedBitmap, ((android.graphics.drawable.BitmapDrawable) f.overlayPreview.getDrawable()).getBitmap());
    }

    @Test
    public void withoutCameraPermissionDialogAsksAndCancelCloses() {
        BeautyCameraActivity a = Robolectric.buildActivity(BeautyCameraActivity.class).setup().get();
        // Without camera permission no fragment is added; the tips dialog comes first.
        assertNull(a.getSupportFragmentManager().findFragmentById(R.id.container));
        a.findViewById(R.id.tv_tips_confirm).performClick();
        assertNull(a.findViewById(R.id.tv_tips_confirm));
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // 1001 is the request code of the camera prompt; a grant under it adds the camera
        // fragment.
        a.onRequestPermissionsResult(1001, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.container) instanceof BeautyCameraFragment);

        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        BeautyCameraActivity b = Robolectric.buildActivity(BeautyCameraActivity.class).setup().get();
        b.findViewById(R.id.tv_tips_cancel).performClick();
        assertTrue(b.isFinishing());
    }

    @Test
    public void deniedStoragePromptShowsNoCameraAndAsksAgain() {
        BeautyCameraActivity a = Robolectric.buildActivity(BeautyCameraActivity.class).setup().get();
        a.findViewById(R.id.tv_tips_confirm).performClick();
        // A denial under request code 1002 leaves no camera fragment and shows the tips dialog
        // again.
        a.onRequestPermissionsResult(1002, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(a.getSupportFragmentManager().findFragmentById(R.id.container));
        assertNotNull(a.findViewById(R.id.tv_tips_confirm));
    }

    @Test
    public void panelsSetValuesThatTheConfigTurnsIntoRules() {
        BeautyCameraFragment f = openWithCamera(true);
        tapRow(f.rvBeautySubtools, 1);
        slide(f.seekbarBeauty, 60);
        assertEquals(60f, f.beautyValues.get("smooth"), 0f);
        // Smooth at 60 must produce a bilateral rule that starts with 1.50 0.1.
        assertTrue(f.buildBeautyConfig().startsWith("@adjust bilateral 1.50 0.1"));
        tapRow(f.rvBeautyCategories, 2);
        assertEquals("eye_enlarge", f.getCurrentBeautyItem().key);
        // Reset brings smooth back to 0.
        f.ivReset.performClick();
        assertEquals(0f, f.beautyValues.get("smooth"), 0f);

        f.tabAdjust.performClick();
        assertEquals(View.VISIBLE, f.panelAdjust.getVisibility());
        assertEquals(View.GONE, f.panelBeauty.getVisibility());
        slide(f.seekbarAdjust, 75);
        // Adjust at progress 75 shows a label of 25 and yields a brightness of 0.10; after a reset
        // the config string is empty.
        assertEquals("25", f.tvAdjustSeekbarLabel.getText().toString());
        assertEquals("@adjust brightness 0.10", f.buildBeautyConfig());
        f.ivAdjustReset.performClick();
        assertEquals("", f.buildBeautyConfig());

        f.tabFilter.performClick();
        tapRow(f.rvFilters, 2);
        // Filter row 2 yields exactly that catalog entry's config.
        assertEquals(FilterCatalog.FILTERS[2].config, f.buildBeautyConfig());

        f.tabSticker.performClick();
        tapRow(f.rvStickers, 0);
        assertEquals(1, f.stickerOverlay.getChildCount());
        // A second tap on the same sticker removes it again.
        tapRow(f.rvStickers, 0);
        assertEquals(0, f.stickerOverlay.getChildCount());
    }

    @Test
    public void flashTogglesTorchAndSwitchReopensOtherLens() {
        BeautyCameraFragment f = openWithCamera(true);
        f.ivFlash.performClick();
        assertEquals(CaptureRequest.FLASH_MODE_TORCH, (int) Repeating.request.get(CaptureRequest.FLASH_MODE));
        shadowOf(Looper.getMainLooper()).idle();
        f.ivSwitchCamera.performClick();
        // Switching closes the current device at once.
        assertNull(f.cameraDevice);
        // Reopening waits on a delayed post that 250 ms of clock covers; afterwards lens "1", the
        // front camera, has a session.
        ShadowSystemClock.advanceBy(Duration.ofMillis(250));
        idleCamera(f);
        assertEquals("1", f.cameraId);
        assertNotNull(f.captureSession);
    }

    @Test
    public void flashWithoutFlashUnitOnlyToasts() {
        BeautyCameraFragment f = openWithCamera(false);
        f.ivFlash.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Without a flash unit the flash state stays off and a toast is shown instead.
        assertFalse(f.flashOn);
        assertEquals("当前摄像头不支持闪光灯", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void capturedJpegIsFilteredSavedAndPreviewRestarts() throws Exception {
        BeautyCameraFragment f = openWithCamera(true);
        tapRow(f.rvFilters, 5);
        ShadowContentResolver cr = shadowOf(app.getContentResolver());
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // The shadow resolver hands back this uri for the first insert, so the saved JPEG bytes
        // land in saved.
        cr.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), saved);
        Bitmap shot = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.rgb(200, 60, 40));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        // Called directly with encoded JPEG bytes, bypassing the camera.
        BeautyCameraFragment.processCapturedImage(f, jpeg.toByteArray());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
        // The insert places the picture under Pictures/BeautyCamera.
        assertEquals("Pictures/BeautyCamera", cr.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        Bitmap out = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size());
        assertEquals(64, out.getWidth());
        assertEquals(48, out.getHeight());
        int p = out.getPixel(30, 20);
        // The source pixel has red 200 and blue 40, so red and blue coming within 4 of each other
        // shows that filter 5 changed the colours before saving.
        assertEquals(Color.red(p), Color.blue(p), 4);

        f.ivCapture.performClick();
        Repeating.request = null;
        // Completing the still capture must issue a fresh repeating request, which restarts the
        // preview.
        new callbacks.CaptureCallback(f).onCaptureCompleted(f.captureSession, null, null);
        assertNotNull(Repeating.request);
    }

    @Test
    public void shotFromCameraThatRotatesPixelsIsRotatedOnce() throws Exception {
        BeautyCameraFragment f = openWithCamera(true);
        CameraManager cm = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        ((ShadowCameraCharacteristics) Shadow.extract(cm.getCameraCharacteristics("0"))).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        f.ivCapture.performClick();
        // The device turns the sensor's 64x48 frame by the JPEG_ORIENTATION it was asked for.
        Matrix m = new Matrix();
        m.postRotate(Repeating.still.get(CaptureRequest.JPEG_ORIENTATION));
        Bitmap shot = Bitmap.createBitmap(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888), 0, 0, 64, 48, m, true);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        shadowOf(app.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), saved);
        BeautyCameraFragment.processCapturedImage(f, jpeg.toByteArray());
        Bitmap out = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size());
        // Whatever angle was requested, the saved image must be 48 wide by 64 tall, one quarter
        // turn in all; turning it a second time would bring it back to 64x48.
        assertEquals(48, out.getWidth());
        assertEquals(64, out.getHeight());
    }

    @Test
    public void galleryOpensPickerThatGoesOnToTheEditor() {
        BeautyCameraFragment f = openWithCamera(true);
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        f.ivGallery.performClick();
        f.getActivity().findViewById(R.id.tv_tips_confirm).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(f.getActivity()).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        f.getActivity().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult started = shadowOf(f.getActivity()).getNextStartedActivityForResult();
        // The picker is started for a result with code 233, at most one photo, and
        // PolishEditorActivity named as where it goes next.
        assertEquals(233, started.requestCode);
        assertEquals(PhotoPickerActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(com.weltario.psd.activities.PolishEditorActivity.class.getName(), started.intent.getStringExtra("NEXT_ACTIVITY"));
        assertEquals(1, started.intent.getIntExtra("MAX_COUNT", 0));
    }

    @Test
    public void backFinishesAndPauseClosesCameraAndThread() {
        BeautyCameraFragment f = openWithCamera(true);
        HandlerThread thread = f.backgroundThread;
        f.getActivity().findViewById(R.id.iv_back).performClick();
        assertTrue(f.getActivity().isFinishing());
        // Pausing closes the device and the session, clears cameraOpened and stops the camera
        // thread that was captured before.
        ac.pause();
        assertNull(f.cameraDevice);
        assertNull(f.captureSession);
        assertFalse(f.cameraOpened);
        assertFalse(thread.isAlive());
    }
}
