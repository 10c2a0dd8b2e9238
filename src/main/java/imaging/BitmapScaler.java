/*
 * Returns a filtered copy of a bitmap at a given size, or null when the input or the size is
 * unusable or scaling fails.
 */
package imaging;

import android.graphics.Bitmap;

/**
 * Filtered resize that leaves the source bitmap alone.
 */
public class BitmapScaler {

    // 失败（空图、已回收、尺寸非法）返回 null
    public static Bitmap scale(Bitmap src, int w, int h) {
        if (src == null || src.isRecycled() || w <= 0 || h <= 0) return null;
        try {
            return Bitmap.createScaledBitmap(src, w, h, true);
        } catch (RuntimeException | OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }
}
