/*
 * Runs on a worker thread to decode the photo at path and apply its orientation, then hands the
 * result to the main thread. On the main thread it either frees the bitmap, if the screen is gone,
 * or fills CompressImageActivity's source, size and preview fields before calling startCompress.
 * Only tag 1 does any work.
 */
package tasks;

import android.graphics.Bitmap;
import android.widget.Toast;

import com.weltario.camera.activity.tools.CompressImageActivity;

import java.io.File;

import helper.BitmapLoader;

/**
 * Loads the picked photo for the compressor off the main thread, shows it with its file size and
 * starts a first compression.
 */
public final class ImageLoadRunnable implements Runnable {
    /**
     * The activity to feed: run casts it to CompressImageActivity, so another type throws
     * ClassCastException there.
     */
    public final Object owner;
    public final String path;
    /**
     * Selects the job run performs; any value other than 1 makes run do nothing.
     */
    public final int tag;

    public ImageLoadRunnable(Object owner, String path, int tag) {
        this.owner = owner;
        this.path = path;
        this.tag = tag;
    }

    @Override
    public final void run() {
        switch (tag) {
            case 1: {
                CompressImageActivity activity = (CompressImageActivity) owner;
                Bitmap loaded = null;
                // If decoding throws, loaded stays null. If only applyOrientation throws, its
                // assignment never happens and the unrotated decode is kept.
                try {
                    loaded = BitmapLoader.decodeBitmap(activity, path, 8192);
                    loaded = BitmapLoader.applyOrientation(activity, loaded, path);
                } catch (Exception | OutOfMemoryError e) {
                    e.printStackTrace();
                }
                long size = path.startsWith("content://") ? 0L : new File(path).length();
                // Copied into a local that is never reassigned so the lambda below can capture it.
                Bitmap bitmap = loaded;
                activity.runOnUiThread(() -> {
                    // The screen closed while loading, so no one will show the bitmap: it is
                    // recycled here to release its pixels.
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
                    // Source and size are set before startCompress so that compression starts from
                    // this photo.
                    activity.sourceBitmap = bitmap;
                    activity.originalSize = size;
                    activity.previewView.setImageBitmap(bitmap);
                    activity.originalSizeText.setText("原图 " + CompressImageActivity.formatSize(size) + "  " + bitmap.getWidth() + "×" + bitmap.getHeight());
                    activity.startCompress();
                });
                break;
            }
            default:
                break;
        }
    }
}
