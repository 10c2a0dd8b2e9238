/*
 * Runs on a worker thread: it gives up if requestId is no longer the activity's requestCounter,
 * encodes the bitmap in the chosen format and quality, decodes the bytes for a preview, then
 * updates the image and info text on the main thread. The counter is checked twice, before the
 * costly encode and again on the main thread, so a late result never overwrites a newer one.
 */
package com.weltario.camera.activity.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Encodes the photo in the chosen format off the main thread, then shows the encoded result and
 * its size, unless a newer request has started meanwhile.
 */
public final class ConvertTask implements Runnable {
    public final FormatConvertActivity activity;
    public final FormatConvertActivity.OutFormat format;
    public final int quality;
    public final int requestId;

    public ConvertTask(FormatConvertActivity activity, FormatConvertActivity.OutFormat format, int quality, int requestId) {
        this.activity = activity;
        this.format = format;
        this.quality = quality;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        if (requestId != activity.requestCounter) {
            return;
        }
        byte[] bytes = FormatConvertActivity.encodeBitmap(activity.bitmap, format, quality);
        Bitmap preview = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        activity.runOnUiThread(() -> {
            if (requestId != activity.requestCounter || activity.isDestroyed() || bytes == null) {
                return;
            }
            // A failed decode still reports the encoded size; only the image is left as it was.
            if (preview != null) {
                activity.imageView.setImageBitmap(preview);
            }
            CharSequence current = activity.infoText.getText();
            String base = current == null ? "" : current.toString();
            // Keeps the text up to the first newline, so each conversion replaces the second line
            // instead of stacking another; text without a newline is kept whole.
            int lineEnd = base.indexOf('\n');
            if (lineEnd >= 0) {
                base = base.substring(0, lineEnd);
            }
            activity.infoText.setText(base + "\n输出 " + format.name() + " 约 " + FormatConvertActivity.formatFileSize(bytes.length));
        });
    }
}
