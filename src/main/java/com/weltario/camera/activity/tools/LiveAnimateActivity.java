/*
 * Shows a chosen photo with a looping zoom preview and turns it into a 12-frame zoom-in GIF saved
 * under Pictures/LiveAnimate. Without a SELECTED_PHOTOS path it only routes through the storage
 * permission and the photo picker, which is given this activity as its next screen. The selected
 * Intensity sets the zoom factor used by both the on-screen ObjectAnimator preview and the GIF
 * encoder. Generation runs on a single background executor. The processing flag blocks a second
 * run, keeps the buttons disabled, and decides whether onDestroy or the finished task recycles the
 * shared bitmap.
 */
package com.weltario.camera.activity.tools;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.weltario.camera.R;
import com.weltario.psd.activities.PhotoPickerActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import helper.BitmapLoader;
import helper.GifEncoder;
import helper.StatusBarHelper;
import permissions.PermissionArray;
import resolver.UriPathResolver;

public class LiveAnimateActivity extends AppCompatActivity {
    public ImageView imageView;
    public View[] intensityButtons;

    public ObjectAnimator scaleXAnimator;
    public ObjectAnimator scaleYAnimator;

    /**
     * Oriented source photo shared by the preview and the GIF task; stays null if loading fails.
     */
    public Bitmap bitmap;
    public Intensity intensity = Intensity.MID;
    /**
     * Set on the main thread when a GIF job starts and cleared in that job's UI callback;
     * startGeneration and onDestroy both read it.
     */
    public boolean processing;

    /**
     * A single worker thread runs GIF jobs one after another, in submission order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Enum values in declaration order (SOFT, MID, STRONG), paired by index with intensityButtons.
     */
    public Intensity[] intensities;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Path of the chosen photo; null or empty means this launch came from the tool entry
        // rather than from the picker.
        String selectPhotos = getIntent().getStringExtra("SELECTED_PHOTOS");
        if (TextUtils.isEmpty(selectPhotos)) {
            // No photo passed in: open the picker, which comes back to this activity
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // Picker options: exactly one photo, no preview and no camera tile.
            bundle.putInt("MAX_COUNT", 1);
            bundle.putBoolean("PREVIEW_ENABLED", false);
            bundle.putBoolean("SHOW_CAMERA", false);
            bundle.putString("NEXT_ACTIVITY", LiveAnimateActivity.class.getName());
            // The picker opens only when read permission is already held, else once it is granted
            // (onRequestPermissionsResult). This instance then finishes, because the picker opens
            // NEXT_ACTIVITY afresh.
            boolean granted = ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE")
                    == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                // Request code 2 is the one onRequestPermissionsResult checks before recreating.
                ActivityCompat.requestPermissions(this, PermissionArray.STORAGE_PERMISSIONS, 2);
                return;
            }
            if (granted) {
                intent.setClass(this, PhotoPickerActivity.class);
                intent.putExtras(bundle);
                // Request code 233 is never handled here, because this activity finishes right
                // after starting the picker.
                startActivityForResult(intent, 233);
            }
            finish();
            return;
        }
        setContentView(R.layout.activity_live_animate);
        StatusBarHelper.fitStatusBar(this, findViewById(R.id.topLayout));
        imageView = findViewById(R.id.imageView);
        // Button order must match the Intensity declaration order, since both the click listeners
        // and setIntensity pair them by index.
        intensityButtons = new View[]{findViewById(R.id.softButton), findViewById(R.id.midButton), findViewById(R.id.strongButton)};
        intensities = Intensity.values();
        findViewById(R.id.backButton).setOnClickListener(v -> finish());
        findViewById(R.id.previewButton).setOnClickListener(v -> startAnimation());
        findViewById(R.id.generateButton).setOnClickListener(v -> startGeneration());
        for (int i = 0; i < intensityButtons.length; i++) {
            // Per-iteration copy of i so that each lambda captures its own index.
            int index = i;
            intensityButtons[i].setOnClickListener(v -> setIntensity(intensities[index]));
        }
        // Highlights MID and starts the preview before the bitmap is set; the animator only
        // changes the ImageView's scale, so it works on an empty view too.
        setIntensity(Intensity.MID);
        try {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // The size bound is twice the longer screen side; for example, a 1080×2400 screen
            // gives 4800.
            int size = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels) * 2;
            Bitmap originBitmap = BitmapLoader.decodeBitmap(this, selectPhotos, size);
            if (originBitmap == null) {
                Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // This oriented bitmap is the one used for the preview and the GIF, and it is
                // recycled in onDestroy, or by a GIF task still running then.
                bitmap = BitmapLoader.applyOrientation(this, originBitmap, selectPhotos);
                imageView.setImageBitmap(bitmap);
                startAnimation();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Granted: onCreate runs again and opens the picker. Denied: the tool closes.
        if (requestCode == 2 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            recreate();
        } else {
            finish();
        }
    }

    @Override
    public final void onDestroy() {
        // The animators repeat forever, so they are cancelled here so that they stop driving the
        // view.
        if (scaleXAnimator != null) {
            scaleXAnimator.cancel();
            scaleXAnimator = null;
        }
        if (scaleYAnimator != null) {
            scaleYAnimator.cancel();
            scaleYAnimator = null;
        }
        // shutdownNow also drops any job that is still queued and has not started.
        executor.shutdownNow();
        // A running GIF task ignores the interrupt and still draws the bitmap; it then recycles
        // the bitmap itself when it reports back.
        if (!processing && bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        super.onDestroy();
    }

    public final void startGeneration() {
        // Ignores taps while a job runs or when there is no usable bitmap, for example after a
        // failed load.
        if (processing || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        processing = true;
        View previewButton = findViewById(R.id.previewButton);
        View generateButton = findViewById(R.id.generateButton);
        // Both buttons stay disabled until the job's UI callback re-enables them.
        previewButton.setEnabled(false);
        generateButton.setEnabled(false);
        // The zoom is read on the main thread before the hand-off, so changing the intensity
        // during encoding does not affect the running job.
        float zoom = intensity.zoom;
        executor.execute(() -> {
            byte[] gifBytes = encodeAnimatedGif(bitmap, zoom);
            boolean success = false;
            File file = null;
            // Null or empty bytes count as a failure and nothing is written.
            if (gifBytes != null && gifBytes.length > 0) {
                try {
                    String outputFileName = "live_animate_" + System.currentTimeMillis();
                    file = saveGif(gifBytes, outputFileName);
                    success = file != null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Effectively final copies that the runOnUiThread lambda can capture.
            boolean saved = success;
            File savedFile = file;
            runOnUiThread(() -> {
                processing = false;
                // If the activity was destroyed mid-job, onDestroy skipped recycling because
                // processing was still true, so the bitmap is released here.
                if (isDestroyed()) {
                    bitmap.recycle();
                }
                previewButton.setEnabled(true);
                generateButton.setEnabled(true);
                if (saved && savedFile != null) {
                    Toast.makeText(this, "GIF已保存", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
                }
            });
        });
    }

    /**
     * Writes the GIF stream directly through GifEncoder's fields. The header, screen descriptor
     * and loop extension are written once. Each frame then gets a control extension, an image
     * descriptor with its own palette, and pixel data. The stream ends with the trailer. Returns
     * null only when the header write fails.
     */
    public static byte[] encodeAnimatedGif(Bitmap source, float finalZoom) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        GifEncoder encoder = new GifEncoder();
        // GIF delays count hundredths of a second, so 8 gives 80 ms per frame, or about 0.96 s for
        // the 12 frames.
        encoder.delay = Math.max(1, 8);
        encoder.sample = 10;
        encoder.out = outputStream;
        encoder.started = true;
        encoder.firstFrame = true;
        try {
            encoder.writeString("GIF89a");
        } catch (IOException e) {
            encoder.started = false;
        }
        if (!encoder.started) {
            return null;
        }
        for (int i = 0; i < 12; i++) {
            // Progress runs from 0 to 1 across frames 0 to 11. With MID (1.12), frame 0 is at
            // scale 1, frame 5 is at 1 + 0.12 × 5/11 ≈ 1.055, and frame 11 is at 1.12.
            float progress = i / 11f;
            float scale = 1f + (finalZoom - 1f) * progress;
            // Every frame has the source's size, so the width and height written once in the
            // screen descriptor fit all frames.
            Bitmap frame = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(frame);
            canvas.drawColor(Color.BLACK);
            Matrix matrix = new Matrix();
            // Scaling about the centre keeps the middle fixed and crops the edges; the black fill
            // shows only where the scaled image does not cover the frame.
            matrix.postScale(scale, scale, source.getWidth() / 2f, source.getHeight() / 2f);
            canvas.drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
            if (frame != null && encoder.started) {
                try {
                    // Only the first frame writes the screen descriptor and loop extension;
                    // firstFrame is cleared after that frame's data is written.
                    if (encoder.firstFrame) {
                        // Logical screen descriptor without a global color table
                        encoder.width = frame.getWidth();
                        encoder.height = frame.getHeight();
                        encoder.writeShort(encoder.width);
                        encoder.writeShort(encoder.height);
                        encoder.out.write(119);
                        encoder.out.write(0);
                        encoder.out.write(0);
                        encoder.writeLoopExtension();
                    }
                    int frameWidth = frame.getWidth();
                    int frameHeight = frame.getHeight();
                    int pixelCount = frameWidth * frameHeight;
                    int[] argb = new int[pixelCount];
                    frame.getPixels(argb, 0, frameWidth, 0, 0, frameWidth, frameHeight);
                    // Packs 3 bytes per pixel in R, G, B order and drops alpha. For example, a
                    // 1000×1000 frame needs 3,000,000 bytes.
                    encoder.pixels = new byte[pixelCount * 3];
                    int index = 0;
                    for (int p = 0; p < pixelCount; p++) {
                        int color = argb[p];
                        encoder.pixels[index++] = (byte) (color >> 16 & 0xff);
                        encoder.pixels[index++] = (byte) (color >> 8 & 0xff);
                        encoder.pixels[index++] = (byte) (color & 0xff);
                    }
                    encoder.analyzePixels();
                    // Graphic control extension
                    encoder.out.write(33);
                    encoder.out.write(249);
                    encoder.out.write(4);
                    encoder.out.write(0);
                    encoder.writeShort(encoder.delay);
                    encoder.out.write(0);
                    encoder.out.write(0);
                    // Image descriptor with a local color table, padded to 256 entries
                    encoder.out.write(44);
                    encoder.writeShort(0);
                    encoder.writeShort(0);
                    encoder.writeShort(encoder.width);
                    encoder.writeShort(encoder.height);
                    encoder.out.write(135);
                    encoder.out.write(encoder.colorTab, 0, encoder.colorTab.length);
                    // 768 is 256 entries × 3 bytes. A shorter colorTab is zero-padded so that the
                    // table matches the 256-entry size declared just above.
                    int padding = 768 - encoder.colorTab.length;
                    for (int p = 0; p < padding; p++) {
                        encoder.out.write(0);
                    }
                    encoder.writePixels();
                    encoder.firstFrame = false;
                } catch (IOException e) {
                }
            }
            // Each frame is recycled once it is encoded, so only one frame bitmap is held at a
            // time.
            if (frame != source && !frame.isRecycled()) {
                frame.recycle();
            }
        }
        // The trailer is written at most once, and only when the stream is still marked as
        // started.
        if (encoder.started) {
            encoder.started = false;
            try {
                // GIF trailer
                encoder.out.write(59);
                encoder.out.flush();
            } catch (IOException e) {
            }
        }
        return outputStream.toByteArray();
    }

    /**
     * Returns null when the MediaStore entry cannot be created or opened, or when the folder
     * cannot be made on older releases. Write errors are thrown as IOException, and
     * startGeneration catches them.
     */
    public final File saveGif(byte[] gifBytes, String fileName) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName + ".gif");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/gif");
            // The file goes to Pictures/LiveAnimate through the media store, without direct file
            // access.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "LiveAnimate");

            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return null;
            }
            try (OutputStream outputStream = resolver.openOutputStream(uri)) {
                if (outputStream == null) {
                    return null;
                }
                outputStream.write(gifBytes);
                outputStream.flush();
            }
            String newPath = null;
            try {
                // A failure to resolve the path is only logged; the fallback below then builds the
                // expected location.
                newPath = UriPathResolver.getPath(this, uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The fallback points to Pictures/LiveAnimate/<name>.gif, the same place as
            // RELATIVE_PATH; startGeneration only checks that the result is not null.
            return TextUtils.isEmpty(newPath)
                    ? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    "LiveAnimate" + File.separator + fileName + ".gif")
                    : new File(newPath);
        }

        // Before Android Q the file is written directly into the public Pictures folder.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "LiveAnimate");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, fileName + ".gif");
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            outputStream.write(gifBytes);
            outputStream.flush();
        }
        // The scan registers the new file so that gallery apps can list it.
        MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, new String[]{"image/gif"}, null);
        return file;
    }

    /**
     * Updates the highlight of all three buttons and restarts the preview at the new zoom.
     */
    public final void setIntensity(Intensity value) {
        intensity = value;
        for (int i = 0; i < intensityButtons.length; i++) {
            intensityButtons[i].setBackgroundResource(intensities[i] == value
                    ? R.drawable.filter_option_selected
                    : R.drawable.filter_option_normal
            );
        }
        startAnimation();
    }

    /**
     * In REVERSE mode each 2200 ms pass alternates between growing and shrinking, so one full
     * zoom-in and zoom-out cycle takes 4400 ms.
     */
    public final void startAnimation() {
        if (scaleXAnimator != null) {   // 取消旧的 scaleX 动画
            scaleXAnimator.cancel();
            scaleXAnimator = null;
        }
        if (scaleYAnimator != null) {   // 取消旧的 scaleY 动画
            scaleYAnimator.cancel();
            scaleYAnimator = null;
        }
        // Resetting first makes the new animation start from 1, even when the cancelled one
        // stopped midway.
        imageView.setScaleX(1f);        // 重置缩放
        imageView.setScaleY(1f);        // 重置缩放
        float zoom = intensity.zoom;    // 获取强度对应的缩放值
        scaleXAnimator = ObjectAnimator.ofFloat(imageView, "scaleX", 1f, zoom);     // 创建scaleX 动画
        scaleYAnimator = ObjectAnimator.ofFloat(imageView, "scaleY", 1f, zoom);     // 创建scaleY 动画
        scaleXAnimator.setDuration(2200);   // 设置动画时长
        scaleYAnimator.setDuration(2200);   // 设置动画时长
        scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);      // 设置无限循环
        scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);      // 设置无限循环
        scaleXAnimator.setRepeatMode(ValueAnimator.REVERSE);        // 设置循环模式为 REVERSE（来回缩放）
        scaleYAnimator.setRepeatMode(ValueAnimator.REVERSE);        // 设置循环模式为 REVERSE（来回缩放）
        scaleXAnimator.start();         // 启动 scaleX 动画
        scaleYAnimator.start();         // 启动 scaleY 动画
    }

    /**
     * zoom is the peak scale. For example, MID at 1.12 makes the image 12% larger at the preview's
     * peak and in the last GIF frame.
     */
    public enum Intensity {
        SOFT(1.06f),
        MID(1.12f),
        STRONG(1.18f);
        public final float zoom;
        Intensity(float zoom) {
            this.zoom = zoom;
        }
    }
}
