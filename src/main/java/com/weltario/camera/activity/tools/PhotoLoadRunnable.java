/*
 * For tag 1, runs on a worker thread: decodes the file at path for the owning
 * AddWatermarkEditActivity with 2048 passed as the limit, applies its orientation, then moves to
 * the main thread. There a destroyed activity gets the bitmap recycled, a failed load shows a
 * toast and finishes the screen, and a good load becomes the source bitmap, fills the preview and
 * starts the first render.
 */
package com.weltario.camera.activity.tools;

import android.graphics.Bitmap;
import android.widget.Toast;

import helper.BitmapLoader;

/**
 * Loads the picked photo for the watermark editor off the main thread, then shows it and renders
 * the first preview.
 */
public final class PhotoLoadRunnable implements Runnable {
    public final Object owner;
    public final String path;
    public final int tag;

    public PhotoLoadRunnable(Object owner, String path, int tag) {
        this.owner = owner;
        this.path = path;
        this.tag = tag;
    }

    @Override
    public final void run() {
        switch (tag) {
            case 1: {
                AddWatermarkEditActivity activity = (AddWatermarkEditActivity) owner;
                Bitmap loaded = null;
                try {
                    loaded = BitmapLoader.decodeBitmap(activity, path, 2048);
                    loaded = BitmapLoader.applyOrientation(activity, loaded, path);
                } catch (Exception | OutOfMemoryError e) {
                    e.printStackTrace();
                }
                // Copied into an effectively final local so the lambda can capture it.
                Bitmap bitmap = loaded;
                activity.runOnUiThread(() -> {
                    if (activity.isDestroyed()) {
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                        return;
                    }
                    if (bitmap == null) {
                        Toast.makeText(activity, "图片加载失败", Toast.LENGTH_SHORT).show();
                        activity.finish();
                        return;
                    }
                    activity.sourceBitmap = bitmap;
                    activity.previewView.setImageBitmap(bitmap);
                    activity.renderPreview();
                });
                break;
            }
            default:
                break;
        }
    }
}
