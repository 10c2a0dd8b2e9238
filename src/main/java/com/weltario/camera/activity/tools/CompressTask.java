/*
 * Runs on a worker thread: compresses the activity's source bitmap with the captured quality and
 * maxSide, decodes the bytes back into a preview bitmap, then hands both to the main thread. There
 * the preview bitmap is swapped for the new one, the old one is recycled and the size label is
 * rewritten.
 */
package com.weltario.camera.activity.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Compresses the loaded photo off the main thread and shows the result and its size, unless a
 * newer request has started meanwhile.
 */
public final class CompressTask implements Runnable {
    public final CompressImageActivity activity;
    public final int quality;
    public final int maxSide;
    public final int requestId;

    public CompressTask(CompressImageActivity activity, int quality, int maxSide, int requestId) {
        this.activity = activity;
        this.quality = quality;
        this.maxSide = maxSide;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        activity.compressing = true;
        byte[] data = CompressImageActivity.compressBitmap(activity.sourceBitmap, quality, maxSide);
        Bitmap preview = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        activity.runOnUiThread(() -> {
            activity.compressing = false;
            // A stale request, a destroyed activity or a failed decode all end here; a decoded
            // preview that will not be shown is recycled so it is not kept alive.
            if (requestId != activity.taskId || activity.isDestroyed() || preview == null) {
                if (preview != null) {
                    preview.recycle();
                }
                return;
            }
            Bitmap old = activity.previewBitmap;
            activity.previewBitmap = preview;
            activity.previewView.setImageBitmap(preview);
            // The old bitmap is recycled only after the view holds the new one, so the view never
            // draws a recycled bitmap.
            if (old != null && !old.isRecycled()) {
                old.recycle();
            }
            String text = "压缩后约 " + CompressImageActivity.formatSize(data.length);
            if (activity.originalSize > 0) {
                // Change against the original size, negative when smaller: 250000 bytes from
                // 1000000 gives (250000-1000000)*100/1000000 = -75, shown as (-75%). The
                // originalSize > 0 check keeps this from dividing by zero.
                text += " (" + Math.round((data.length - activity.originalSize) * 100f / activity.originalSize) + "%)";
            }
            activity.estimateText.setText(text);
        });
    }
}
