package com.weltario.camera.activity.tools;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.weltario.camera.R;
import com.weltario.psd.activities.PhotoPickerActivity;

import helper.BitmapLoader;
import helper.StatusBarHelper;
import permissions.PermissionArray;
import resolver.UriPathResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class FormatConvertActivity extends AppCompatActivity {

    public static final int NO_VALUE = 0;

    /**
     * Declaration order matters: onCreate and selectFormat pair OutFormat.values()[i] with
     * formatViews[i], so the constants must stay in the same order as the format chips.
     */
    public enum OutFormat {
        JPG,
        JPEG,
        PNG,
        WEBP,
        WEBP_LOSSLESS,
        BMP
    }

    /**
     * Read by the UI thread, queued conversion tasks and the save thread, and recycled only in
     * onDestroy after the executor and saveThread have finished.
     */
    public Bitmap bitmap;
    public ImageView imageView;
    public TextView infoText;
    public TextView titleText;
    public View qualityLayout;
    public SeekBar qualitySeekBar;
    public TextView qualityText;
    public View[] formatViews;

    public long fileSize;
    /**
     * Kept in 10..100, while the seek bar holds quality minus 10; for example, 90 is progress 80.
     */
    public int quality = 90;
    /**
     * Set and cleared on the UI thread around a save, so a second tap on save is refused until the
     * first one ends.
     */
    public boolean busy;
    // Incremented per conversion request so stale results can be told apart
    public int requestCounter;
    public OutFormat outFormat = OutFormat.JPG;

    /**
     * One worker runs conversion tasks strictly in the order they were submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Kept so onDestroy can join a save still in progress before recycling the bitmap.
     */
    public Thread saveThread;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String intentExtra = getIntent().getStringExtra("SELECTED_PHOTOS");

        if (TextUtils.isEmpty(intentExtra)) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("MAX_COUNT", 1);
            bundle.putBoolean("PREVIEW_ENABLED", false);
            bundle.putBoolean("SHOW_CAMERA", false);
            bundle.putString("NEXT_ACTIVITY", FormatConvertActivity.class.getName());

            boolean permissionGranted = ContextCompat.checkSelfPermission(
                    this,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED;

            // Only READ_EXTERNAL_STORAGE is checked, but the whole PermissionArray set is
            // requested with code 2, which onRequestPermissionsResult matches.
            if (!permissionGranted) {
                ActivityCompat.requestPermissions(this, PermissionArray.STORAGE_PERMISSIONS, 2);
                // Returns without finish() so the activity stays alive to receive the permission
                // result.
                return;
            }
            if (permissionGranted) {
                intent.setClass(this, PhotoPickerActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 233);
            }
            finish();
            return;
        }

        setContentView(R.layout.activity_format_convert);
        StatusBarHelper.fitStatusBar(this, findViewById(R.id.top_toolbar));

        imageView = findViewById(R.id.image_view);
        infoText = findViewById(R.id.text_info);
        titleText = findViewById(R.id.text_title);
        qualityText = findViewById(R.id.text_quality_value);
        qualityLayout = findViewById(R.id.quality_layout);
        qualitySeekBar = findViewById(R.id.seek_quality);

        // Must list the chips in OutFormat declaration order, because click handlers and
        // backgrounds are matched by index.
        formatViews = new View[]{
                findViewById(R.id.format_jpg),
                findViewById(R.id.format_jpeg),
                findViewById(R.id.format_png),
                findViewById(R.id.format_webp),
                findViewById(R.id.format_webp_lossless),
                findViewById(R.id.format_bmp)
        };

        OutFormat[] formatValues = OutFormat.values();

        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_save).setOnClickListener(v -> saveAndFinish());

        // The listener is attached only after this call, so setting the initial progress schedules
        // no conversion.
        qualitySeekBar.setProgress(quality - 10);
        qualityText.setText(quality + "%");
        qualitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                quality = progress + 10;
                qualityText.setText(quality + "%");
                scheduleConversion();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        for (int i = 0; i < formatViews.length; i++) {
            final int index = i;
            // The copy in index gives each lambda its own position; the loop variable itself could
            // not be captured.
            formatViews[i].setOnClickListener(v -> selectFormat(formatValues[index]));
        }

        // At this point bitmap is still null, so this only marks the JPG chip and shows the
        // quality row; scheduleConversion returns at once.
        selectFormat(OutFormat.JPG);

        try {
            File photoFile = null;
            if (!intentExtra.startsWith("content://")) {
                photoFile = new File(intentExtra);
            }
            if (photoFile != null && photoFile.exists()) {
                fileSize = photoFile.length();
            } else {
                fileSize = 0;
            }
            // Decode bound is the larger of 2048 and twice the screen width; for example, a 1440
            // px wide screen gives 2880.
            int screenMaxSize = Math.max(2048, getResources().getDisplayMetrics().widthPixels * 2);
            Bitmap loadedBitmap = BitmapLoader.decodeBitmap(this, intentExtra, screenMaxSize);
            // A failed decode shows a toast and closes the tool rather than showing an empty
            // editor.
            if (loadedBitmap == null) {
                Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            bitmap = BitmapLoader.applyOrientation(this, loadedBitmap, intentExtra);
            imageView.setImageBitmap(bitmap);
            String fileExtension = getFormatLabel(intentExtra);
            infoText.setText("" + fileExtension + "" + bitmap.getWidth() + "" + bitmap.getHeight() + "" + formatFileSize(fileSize));
            // First conversion, using the initial JPG format and quality.
            scheduleConversion();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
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
        // Interrupts the running conversion and drops any queued ones.
        executor.shutdownNow();
        // A running conversion or save still encodes the bitmap: it is recycled once they end.
        try {
            // Blocks the UI thread until the running conversion ends, since it may still be
            // reading bitmap.
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
            if (saveThread != null) {
                saveThread.join();
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the bitmap is still recycled afterwards.
            Thread.currentThread().interrupt();
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        super.onDestroy();
    }

    /**
     * Records the format, marks only the matching chip, toggles the quality row and starts a fresh
     * conversion.
     */
    public final void selectFormat(OutFormat format) {
        outFormat = format;
        OutFormat[] values = OutFormat.values();
        for (int i = 0; i < formatViews.length; i++) {
            formatViews[i].setBackgroundResource(
                    values[i] == format ? R.drawable.bg_format_chip_selected : R.drawable.bg_format_chip
            );
        }
        // Quality only applies to lossy formats
        boolean qualityAdjustable = (format == OutFormat.JPG
                || format == OutFormat.JPEG
                || format == OutFormat.WEBP);
        qualityLayout.setVisibility(qualityAdjustable ? View.VISIBLE : View.GONE);
        // Every format change, including re-selecting the current one, queues a new conversion.
        scheduleConversion();
    }

    public final void scheduleConversion() {
        // Skips work before the bitmap is loaded and after onDestroy has recycled it.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        int currentRequest = ++requestCounter;
        // Format and quality are copied on the UI thread, so later edits do not change a task that
        // is already queued.
        OutFormat format = outFormat;
        int currentQuality = quality;
        executor.execute(new ConvertTask(
                this,
                format,
                currentQuality,
                currentRequest
        ));
    }

    private void saveAndFinish() {
        // Refuses to save when no bitmap is loaded or it has already been recycled.
        if (bitmap == null || bitmap.isRecycled()) {
            Toast.makeText(this, "无法汇成保存", Toast.LENGTH_SHORT).show();
            return;
        }
        if (busy) {
            Toast.makeText(this, "图片正在输出，请稍后", Toast.LENGTH_SHORT).show();
            return;
        }
        // Set before the thread starts, so a quick second tap already sees busy.
        busy = true;
        titleText.setText("正在保存...");
        int currentQuality = quality;
        OutFormat format = outFormat;

        // Encodes the full displayed bitmap off the UI thread, using the format and quality
        // captured above.
        saveThread = new Thread(() -> {
            try {
                String fname = "IMG_" + System.currentTimeMillis();
                byte[] encoded = encodeBitmap(bitmap, format, currentQuality);
                // A null result from either step becomes an IOException, so both failures reach
                // the same catch block and its toast.
                if (encoded == null) {
                    throw new IOException("编码失败");
                }
                File saveFile = saveImage(encoded, fname, format);
                if (saveFile == null) {
                    throw new IOException("栲存到相册失败");
                }
                // UI work, clearing busy, scanning the file, showing a toast and closing, happens
                // back on the main thread.
                runOnUiThread(() -> {
                    busy = false;
                    titleText.setText("格式转换");
                    MediaScannerConnection.scanFile(
                            this,
                            new String[]{saveFile.getAbsolutePath()},
                            null,
                            (path, uri) -> {
                            }
                    );
                    Toast.makeText(this, "已保存到相册", Toast.LENGTH_SHORT).show();
                    finish();
                });
            } catch (IOException e) {
                e.printStackTrace();
                runOnUiThread(() -> {
                    busy = false;
                    titleText.setText("格式转换");
                    // Shows the exception message, or a fixed text when the message is null.
                    Toast.makeText(this, e.getMessage() != null ? e.getMessage() : "汇出失败", Toast.LENGTH_SHORT).show();
                });
            }
        });
        saveThread.start();
    }

    /**
     * Picks a MIME type per format, then writes the bytes under Pictures/FormatConvert. API 29+
     * goes through a MediaStore insert, and older versions write a file directly and scan it.
     * Returns null when the entry, stream or folder cannot be created, and throws on write errors.
     */
    public final File saveImage(byte[] data, String baseName, OutFormat format) throws IOException {
        String ext;
        String mimeType;
        switch (format) {
            case JPEG:
            case JPG:
                mimeType = "image/jpeg";
                ext = "";
                break;
            case PNG:
                mimeType = "image/png";
                ext = "";
                break;
            case WEBP:
            case WEBP_LOSSLESS:
                mimeType = "";
                ext = "";
                break;
            case BMP:
                mimeType = "image/bmp";
                ext = "";
                break;
            default:
                mimeType = "image/jpeg";
                ext = "";
                break;
        }

        // On API 29+, RELATIVE_PATH places the entry without direct file access.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, baseName + ext);
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
            contentValues.put(
                    MediaStore.Images.Media.RELATIVE_PATH,
                    Environment.DIRECTORY_PICTURES + File.separator + "FormatConvert"
            );

            // A null URI means MediaStore refused the entry; the caller turns the null into an
            // error.
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            if (uri == null) {
                return null;
            }
            // try-with-resources closes the stream even when write throws, and the IOException
            // then propagates.
            try (OutputStream os = resolver.openOutputStream(uri)) {
                if (os == null) {
                    return null;
                }
                os.write(data);
                os.flush();
            }
            // Looking up a real path is best effort; any exception is logged and the code falls
            // back to a composed path.
            String resolvedPath = null;
            try {
                resolvedPath = UriPathResolver.getPath(this, uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(resolvedPath)) {
                return new File(resolvedPath);
            }
            // Composes the expected path from the same folder and name passed in RELATIVE_PATH and
            // DISPLAY_NAME.
            return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FormatConvert" + File.separator + baseName + ext);
        }

        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FormatConvert");
        // A folder that neither exists nor can be created makes the save fail with null.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, baseName + ext);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(data);
            fos.flush();
        }
        // The scan lets the gallery index the new file; no completion callback is used.
        MediaScannerConnection.scanFile(
                this,
                new String[]{file.getAbsolutePath()},
                new String[]{mimeType},
                null
        );
        return file;
    }

    /**
     * Stateless encoder shared by saving and conversion tasks. Returns null for a null or recycled
     * source, an unknown format or a failed compress call.
     */
    public static byte[] encodeBitmap(Bitmap src, OutFormat format, int quality) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        // Clamps quality; for example, 5 becomes 10 and 120 becomes 100.
        int q = Math.max(10, Math.min(100, quality));
        switch (format) {
            case JPEG:
            case JPG: {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                Bitmap normalized = src;
                boolean createdNormalized = false;
                boolean hasAlpha = src.hasAlpha();
                if (hasAlpha) {
                    // JPEG has no alpha: flatten onto a white background
                    normalized = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
                    normalized.eraseColor(Color.WHITE);
                    new Canvas(normalized).drawBitmap(src, 0f, 0f, null);
                    createdNormalized = true;
                }
                boolean ok = normalized.compress(Bitmap.CompressFormat.JPEG, q, baos);
                // Recycles only the temporary white-backed copy and never the caller's src.
                if (createdNormalized && normalized != src && !normalized.isRecycled()) {
                    normalized.recycle();
                }
                return ok ? baos.toByteArray() : null;
            }
            case PNG: {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality setting is ignored.
                boolean ok = src.compress(Bitmap.CompressFormat.PNG, 100, baos);
                return ok ? baos.toByteArray() : null;
            }
            case WEBP: {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // From API 30 the explicit WEBP_LOSSY constant is used; older versions fall back
                // to the single WEBP constant with the same quality.
                boolean ok = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                        ? src.compress(Bitmap.CompressFormat.WEBP_LOSSY, q, baos)
                        : src.compress(Bitmap.CompressFormat.WEBP, q, baos);
                return ok ? baos.toByteArray() : null;
            }
            case WEBP_LOSSLESS: {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Lossless WebP is written at quality 100; before API 30 this again uses the
                // single WEBP constant.
                boolean ok = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                        ? src.compress(Bitmap.CompressFormat.WEBP_LOSSLESS, 100, baos)
                        : src.compress(Bitmap.CompressFormat.WEBP, 100, baos);
                return ok ? baos.toByteArray() : null;
            }
            case BMP: {
                if (src.isRecycled()) {
                    return null;
                }
                int w = src.getWidth();
                int h = src.getHeight();
                // 24-bit rows, each padded to a multiple of 4 bytes
                int rowSize = ((w * 3 + 3) / 4) * 4;
                int imageSize = rowSize * h;
                // 54 is 14 plus 40 header bytes; for example, a 5x2 image gives imageSize 32 and
                // fileSize 86.
                int fileSize = 54 + imageSize;
                byte[] bmp = new byte[fileSize];

                // 14-byte file header followed by a 40-byte info header
                bmp[0] = 'B';
                bmp[1] = 'M';
                // Header fields: total size at 2, pixel data offset at 10, info header size at 14,
                // width and positive height at 18 and 22, planes at 26, bits per pixel at 28,
                // image size at 34. The untouched zero bytes leave compression at uncompressed
                // RGB.
                writeIntLittleEndian(bmp, 2, fileSize);
                writeIntLittleEndian(bmp, 10, 54);
                writeIntLittleEndian(bmp, 14, 40);
                writeIntLittleEndian(bmp, 18, w);
                writeIntLittleEndian(bmp, 22, h);
                bmp[26] = 1;
                bmp[28] = 24;
                writeIntLittleEndian(bmp, 34, imageSize);

                int[] pixels = new int[w * h];
                src.getPixels(pixels, 0, w, 0, 0, w, h);

                // Rows are stored bottom-up in BGR order
                int offset = 54;
                for (int y = h - 1; y >= 0; y--) {
                    int pos = offset;
                    for (int x = 0; x < w; x++) {
                        int pixel = pixels[y * w + x];
                        // The ARGB int holds blue in its low byte, then green and red, which gives
                        // BGR order; alpha is dropped.
                        bmp[pos++] = (byte) (pixel & 0xFF);
                        bmp[pos++] = (byte) ((pixel >> 8) & 0xFF);
                        bmp[pos++] = (byte) ((pixel >> 16) & 0xFF);
                    }
                    // Zero-fills up to rowSize, so every row takes exactly rowSize bytes.
                    while (pos - offset < rowSize) {
                        bmp[pos++] = 0;
                    }
                    offset = pos;
                }
                return bmp;
            }
            default:
                return null;
        }
    }

    public static String getFormatLabel(String path) {
        // A null or empty path gives an empty label.
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // Matching is case-insensitive, and Locale.US keeps lower-casing independent of the device
        // language.
        String lower = path.toLowerCase(Locale.US);
        if (lower.endsWith(".png")) {
            return "PNG";
        }
        if (lower.endsWith("")) {
            return "";
        }
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "JPG";
        }
        if (lower.endsWith(".gif")) {
            return "GIF";
        }
        if (lower.endsWith(".bmp")) {
            return "BMP";
        }
        int dotIndex = path.lastIndexOf('.');
        return dotIndex >= 0 && dotIndex < path.length() - 1
                ? path.substring(dotIndex + 1).toUpperCase(Locale.US) : "";
    }

    public static String formatFileSize(long size) {
        // Negative sizes show "--", and sizes under 1024 bytes show the bare count.
        if (size < 0) {
            return "--";
        }
        if (size < 1024) {
            return size + "";
        }
        // Larger sizes are divided as floats, for example 2048 to 2.0 or 3145728 to 3.0, then
        // formatted in the default locale.
        if (size < 1024L * 1024L) {
            return String.format(Locale.getDefault(), "", size / 1024f);
        }
        return String.format(Locale.getDefault(), "", size / (1024f * 1024f));
    }

    /**
     * Writes the low byte first, so 0x12345678 is stored as 78 56 34 12; the caller must leave
     * four bytes free at offset.
     */
    public static void writeIntLittleEndian(byte[] out, int offset, int value) {
        out[offset] = (byte) (value & 0xFF);
        out[offset + 1] = (byte) ((value >> 8) & 0xFF);
        out[offset + 2] = (byte) ((value >> 16) & 0xFF);
        out[offset + 3] = (byte) ((value >> 24) & 0xFF);
    }
}
