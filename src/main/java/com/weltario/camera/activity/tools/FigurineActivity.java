/*
 * Turns one picked photo into a posterized, high-contrast image with a drawn pedestal at the
 * bottom, previewed at one of three strengths and saved to the gallery. Started without a photo
 * path, it only hands off to the photo picker, asking for storage access first. Decoding and
 * rendering run on one background thread, so jobs run in the order they were queued, and their
 * results are posted back to the UI thread. The busy flag keeps a crop or save from starting while
 * another is running. onDestroy waits for the worker before recycling the bitmaps.
 */
package com.weltario.camera.activity.tools;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.weltario.camera.R;
import com.weltario.psd.activities.PhotoPickerActivity;

import helper.StatusBarHelper;
import imaging.ImageSaver;
import permissions.PermissionArray;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class FigurineActivity extends AppCompatActivity {
    public static final int DEFAULT_VALUE;
    public ImageView previewImage;
    /**
     * Parallel to intensities: the button at index i selects the enum value at index i, so the
     * soft/mid/strong button order must match the enum's declaration order.
     */
    public View[] intensityButtons;
    public Intensity[] intensities;

    /**
     * One worker means only one job reads sourceBitmap at a time.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public Bitmap sourceBitmap;
    /**
     * Output of the last crop, shown in the preview; recycled when a newer crop replaces it and in
     * onDestroy.
     */
    public Bitmap resultBitmap;
    public Intensity intensity = Intensity.MID;
    /**
     * Set by crop and save and cleared in UI-thread posts, so it is read and written only on the
     * UI thread.
     */
    public boolean busy;

    static {
        DEFAULT_VALUE = 0;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String extra = intent.getStringExtra("SELECTED_PHOTOS");
        // Without a photo path, the picker is opened once storage access is granted (at once, or
        // in onRequestPermissionsResult). This instance then finishes, and the picker gets this
        // class as NEXT_ACTIVITY.
        if (TextUtils.isEmpty(extra)) {
            Intent i = new Intent();
            Bundle b = new Bundle();
            // One photo only, without preview or camera.
            b.putInt("MAX_COUNT", 1);
            b.putBoolean("PREVIEW_ENABLED", false);
            b.putBoolean("SHOW_CAMERA", false);
            b.putString("NEXT_ACTIVITY", FigurineActivity.class.getName());
            boolean granted = ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                // Request code 2 is checked in onRequestPermissionsResult; this instance stays
                // open until the answer arrives.
                ActivityCompat.requestPermissions(this, PermissionArray.STORAGE_PERMISSIONS, 2);
                return;
            }

            if (granted) {
                i.setClass(this, PhotoPickerActivity.class);
                i.putExtras(b);
                startActivityForResult(i, 233);
            }
            finish();
            return;
        }

        setContentView(R.layout.activity_figurine);
        StatusBarHelper.fitStatusBar(this, findViewById(R.id.figurine_top_bar));

        previewImage = findViewById(R.id.figurine_preview_image);

        intensityButtons = new View[]{
                findViewById(R.id.figurine_soft_btn),
                findViewById(R.id.figurine_mid_btn),
                findViewById(R.id.figurine_strong_btn)
        };
        intensities = Intensity.values();
        findViewById(R.id.figurine_back_btn).setOnClickListener(v -> finish());
        findViewById(R.id.figurine_crop_btn).setOnClickListener(v -> processImage());
        findViewById(R.id.figurine_save_btn).setOnClickListener(v -> saveResult());

        for (int i = 0; i < intensityButtons.length; i++) {
            final int index = i;
            intensityButtons[i].setOnClickListener(v -> setIntensity(intensities[index]));
        }
        // Highlights MID; the preview it requests does nothing yet because no source bitmap is
        // loaded, so the first preview comes from the load job below.
        setIntensity(Intensity.MID);

        // Load the selected photo off the main thread, then show the preview.
        executor.execute(() -> {
            // decodeFile returns null for a path it cannot read or decode.
            Bitmap bitmap = BitmapFactory.decodeFile(extra);
            runOnUiThread(() -> {
                // An undecodable file closes the screen; after onDestroy the executor takes no
                // more jobs, so the photo is not shown.
                if (bitmap == null || isDestroyed()) {
                    finish();
                    return;
                }
                sourceBitmap = bitmap;
                previewImage.setImageBitmap(bitmap);
                // Queues a render at whatever strength is chosen by then; until it arrives the
                // plain photo is shown.
                updatePreview();
            });
        });
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array counts as a denial and closes the tool.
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
        // Queued jobs are dropped; a running job does not stop for the interrupt, so the bitmaps
        // it reads are recycled only once it has ended.
        executor.shutdownNow();
        try {
            // This waits on the UI thread for the job in progress.
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            resultBitmap.recycle();
        }
        super.onDestroy();
    }

    public final void processImage() {
        if (busy || sourceBitmap == null || sourceBitmap.isRecycled()) {
            return;
        }

        busy = true;
        View cropButton = findViewById(R.id.figurine_crop_btn);
        View saveButton = findViewById(R.id.figurine_save_btn);
        cropButton.setEnabled(false);
        saveButton.setEnabled(false);

        // Captured now, so tapping another strength during the render does not change this result.
        Intensity current = intensity;
        executor.execute(() -> {
            try {
                Bitmap bitmap = makeFigurine(sourceBitmap, current.levels, current.contrast);
                runOnUiThread(() -> {
                    // The previous crop is recycled only once its replacement is ready, on the
                    // same thread that shows it.
                    if (resultBitmap != null && resultBitmap != sourceBitmap && !resultBitmap.isRecycled()) {
                        resultBitmap.recycle();
                    }
                    resultBitmap = bitmap;
                    previewImage.setImageBitmap(bitmap);
                });
            } finally {
                // Runs even if rendering throws, so the buttons come back; it is posted after the
                // result post, so the result shows first.
                runOnUiThread(() -> {
                    busy = false;
                    cropButton.setEnabled(true);
                    saveButton.setEnabled(true);
                });
            }
        });
    }

    // 按当前强度渲染后存到 Pictures/Figurine，存完才关闭页面
    public final void saveResult() {
        if (busy || sourceBitmap == null || sourceBitmap.isRecycled()) {
            return;
        }
        // busy stays set until the save ends, blocking crop and preview requests meanwhile.
        busy = true;
        Intensity current = intensity;
        executor.execute(() -> {
            // Renders afresh from the source instead of reusing the preview or crop bitmap.
            Bitmap bitmap = makeFigurine(sourceBitmap, current.levels, current.contrast);
            File file = ImageSaver.saveToGallery(this, bitmap, "Figurine_" + System.currentTimeMillis(), "Figurine");
            // Recycled on the worker once written, since nothing else holds it.
            bitmap.recycle();
            runOnUiThread(() -> {
                busy = false;
                Toast.makeText(this, file != null ? "已保存到相册" : "保存失败", Toast.LENGTH_SHORT).show();
                // On failure the screen stays open with busy cleared, so saving can be tried
                // again.
                if (file != null) {
                    finish();
                }
            });
        });
    }

    public final void updatePreview() {
        // Skipped while a crop or save is running.
        if (sourceBitmap == null || sourceBitmap.isRecycled() || busy) {
            return;
        }
        Intensity current = intensity;
        executor.execute(() -> {
            Bitmap bitmap = makeFigurine(sourceBitmap, current.levels, current.contrast);
            // The preview bitmap is only displayed; it is not stored in resultBitmap.
            runOnUiThread(() -> previewImage.setImageBitmap(bitmap));
        });
    }

    public final void setIntensity(Intensity value) {
        intensity = value;
        // Marks only the chosen button as selected, then re-renders the preview.
        for (int i = 0; i < intensityButtons.length; i++) {
            intensityButtons[i].setBackgroundResource(
                    intensities[i] == value ? R.drawable.filter_option_selected : R.drawable.filter_option_normal
            );
        }
        updatePreview();
    }

    public static Bitmap makeFigurine(Bitmap source, int levels, float contrast) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap posterized = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);

        // Gap between output levels: 16 levels give 255/15 = 17; a levels value of 1 or less gives
        // a step of 255, leaving only 0 and 255.
        float step = 255f / Math.max(1, levels - 1);
        for (int i = 0; i < pixels.length; i++) {
            int value = pixels[i];
            // Alpha is kept; only the colour channels are quantized.
            int alpha = (value >> 24) & 0xFF;
            int r = quantize((value >> 16) & 0xFF, step);
            int g = quantize((value >> 8) & 0xFF, step);
            int b = quantize(value & 0xFF, step);

            pixels[i] = (alpha << 24) | (r << 16) | (g << 8) | b;
        }
        posterized.setPixels(pixels, 0, width, 0, 0, width, height);

        Bitmap contrasted = Bitmap.createBitmap(
                posterized.getWidth(),
                posterized.getHeight(),
                Bitmap.Config.ARGB_8888
        );

        Canvas contrastCanvas = new Canvas(contrasted);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        // The offset makes mid-gray the pivot, so each channel becomes contrast*(x-127.5)+127.5.
        // With 1.15, 200 becomes about 210.9 while 127.5 stays, and results are clamped to 0..255.
        float offset = (-0.5f * contrast + 0.5f) * 255f;
        ColorMatrix contrastMatrix = new ColorMatrix(new float[]{
                contrast, 0, 0, 0, offset,
                0, contrast, 0, 0, offset,
                0, 0, contrast, 0, offset,
                0, 0, 0, 1, 0
        });
        paint.setColorFilter(new ColorMatrixColorFilter(contrastMatrix));
        contrastCanvas.drawBitmap(posterized, 0, 0, paint);

        // Draws the contrasted bitmap over itself with a doubling filter.
        Paint softLightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Each channel becomes 2x-255: 200 maps to 145, and anything at or below 127.5 becomes 0,
        // pushing darker tones to black.
        ColorMatrix softLight = new ColorMatrix(new float[]{
                2f, 0, 0, 0, -255f,
                0, 2f, 0, 0, -255f,
                0, 0, 2f, 0, -255f,
                0, 0, 0, 1, 0
        });
        softLightPaint.setColorFilter(new ColorMatrixColorFilter(softLight));
        contrastCanvas.drawBitmap(contrasted, 0, 0, softLightPaint);
        // The posterized copy is released once drawn; only contrasted is needed from here on.
        if (posterized != source && posterized != contrasted && !posterized.isRecycled()) {
            posterized.recycle();
        }

        Bitmap result = Bitmap.createBitmap(
                contrasted.getWidth(),
                contrasted.getHeight(),
                Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(result);

        // Copies contrasted into the bitmap returned to the caller, before the pedestal is painted
        // on it.
        canvas.drawBitmap(contrasted, 0, 0, null);

        drawBase(canvas, result.getWidth(), result.getHeight());

        // contrasted is freed after the copy; the caller receives and owns only result.
        if (contrasted != source && !contrasted.isRecycled()) {
            contrasted.recycle();
        }
        return result;
    }

    // Paints a pedestal with a shadow and highlight over the bottom 18% of the image.
    private static void drawBase(Canvas canvas, int width, int height) {
        // At least one pixel tall. Example: height 1000 gives baseHeight 180 and topY 820.
        int baseHeight = Math.max(1, Math.round(height * 0.18f));
        float topY = height - baseHeight;

        Paint shadow = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadow.setColor(0x55000000);
        // Drawn first so the base covers its upper part; at height 1000 it spans y 924.4 to 985.6,
        // inset 14% from each side.
        canvas.drawOval(new RectF(width * 0.14f, topY + baseHeight * 0.58f,
                width * 0.86f, topY + baseHeight * 0.92f), shadow);

        Paint basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Both base shapes share this brown gradient, which runs from y 883 to the bottom at
        // height 1000.
        basePaint.setShader(new LinearGradient(
                width / 2f,
                topY + baseHeight * 0.35f,
                width / 2f,
                height,
                0xFF8D6E63,
                0xFF4E342E,
                Shader.TileMode.CLAMP
        ));

        // At height 1000 the top oval spans 10% to 90% of the width, from y 820 to 913.6.
        RectF base = new RectF(width * 0.10f, topY, width * 0.90f, topY + baseHeight * 0.52f);
        canvas.drawOval(base, basePaint);

        // The rounded taper overlaps the oval, from y 888.4 to 989.2 at height 1000, with corner
        // radius 21.6.
        RectF taper = new RectF(width * 0.14f, topY + baseHeight * 0.38f,
                width * 0.86f, height - baseHeight * 0.06f);
        canvas.drawRoundRect(taper, baseHeight * 0.12f, baseHeight * 0.12f, basePaint);

        Paint highlight = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlight.setColor(0x33FFFFFF);
        RectF highlightRect = new RectF(width * 0.18f, topY + baseHeight * 0.42f,
                width * 0.42f, topY + baseHeight * 0.62f);
        // Drawn last, so the translucent white strip lies on top of the base, across 18% to 42% of
        // the width.
        canvas.drawRoundRect(highlightRect, baseHeight * 0.08f, baseHeight * 0.08f, highlight);
    }

    // Snaps a channel value to the nearest posterize level.
    public static int quantize(int channel, float step) {
        // Example with step 17: channel 100 gives 100/17 ≈ 5.88, rounded to 6, times 17 = 102. The
        // outer round turns the float back into a whole channel value.
        return Math.round(Math.round(channel / step) * step);
    }

    public enum Intensity {
        /**
         * Fewer levels and higher contrast give a stronger effect: SOFT spaces levels about 11.1
         * apart, MID 17, STRONG about 28.3.
         */
        SOFT(24, 1.08f),
        MID(16, 1.15f),
        STRONG(10, 1.25f);

        public final int levels;
        public final float contrast;

        Intensity(int levels, float contrast) {
            this.levels = levels;
            this.contrast = contrast;
        }
    }
}
