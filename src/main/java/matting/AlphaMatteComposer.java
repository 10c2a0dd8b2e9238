/*
 * Builds a new cut-out bitmap. A mask of a different size is first scaled to the picture with
 * filtering, and then each mask pixel's alpha replaces the picture pixel's alpha.
 */
package matting;

import android.graphics.Bitmap;

/**
 * Cuts a picture out with a coverage mask: the mask's alpha becomes the picture's alpha.
 */
public class AlphaMatteComposer {

    // 新建一张与原图同尺寸的 ARGB_8888 图：alpha 取自 mask，RGB 取自原图；两个输入都不改动
    public static Bitmap applyMask(Bitmap picture, Bitmap mask) {
        if (picture == null || mask == null || picture.isRecycled() || mask.isRecycled()) return null;
        int w = picture.getWidth(), h = picture.getHeight();
        Bitmap sizedMask = mask.getWidth() == w && mask.getHeight() == h
                ? mask : Bitmap.createScaledBitmap(mask, w, h, true);
        int[] px = new int[w * h];
        int[] alpha = new int[w * h];
        picture.getPixels(px, 0, w, 0, 0, w, h);
        sizedMask.getPixels(alpha, 0, w, 0, 0, w, h);
        // Recycles only the scaled copy made here, so the caller's mask stays usable.
        if (sizedMask != mask) sizedMask.recycle();
        for (int i = 0; i < px.length; i++) {
            // For example, mask pixel 0x80FFFFFF over picture pixel 0xFF336699 gives 0x80336699.
            px[i] = (alpha[i] & 0xFF000000) | (px[i] & 0x00FFFFFF);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }
}
