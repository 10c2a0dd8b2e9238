/*
 * Bridges Java callers to the "native_beauty" library. A static initializer loads the library
 * once. applyAllDisplacement copies a bitmap into a packed int array for native face reshaping and
 * wraps the returned pixels in a new bitmap. buildCaptureConfig reads named strengths from a map,
 * turns deformation indices into floats and hands everything to the native builder.
 * getAdjustConfig maps an adjustment name through keyToNativeId to an integer id before the native
 * call. If the library fails to load, the error is only logged, and each later native call throws
 * UnsatisfiedLinkError.
 */
package com.weltario.camera.jni;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.HashMap;

public class NativeBeautyProcessor {

    private static final String TAG = "NativeBeautyProcessor";

    /**
     * These ids are what keyToNativeId returns and what getAdjustConfig passes to
     * nativeGetAdjustConfig, so each name keeps a fixed number.
     */
    public static final int KEY_EXPOSURE = 0;
    public static final int KEY_WHITEBALANCE = 1;
    public static final int KEY_VIBRANCE = 2;
    public static final int KEY_BLUR = 3;
    public static final int KEY_HIGHLIGHT = 4;
    public static final int KEY_SHADOW = 5;
    public static final int KEY_CLARITY = 6;
    public static final int KEY_BLACKPOINT = 7;
    public static final int KEY_CONTRAST = 8;
    public static final int KEY_SATURATION = 9;
    public static final int KEY_TONE = 10;

    static {
        try {
            // Catching the error lets class loading finish, so the constants and keyToNativeId
            // still work when the library is absent.
            System.loadLibrary("native_beauty");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "Failed to load native_beauty library", e);
        }
    }

    /**
     * 在 ARGB_8888 Bitmap 像素数据上应用全量美颜
     * @return 处理后的新 Bitmap；参数均不大于 0 或处理失败时返回原 Bitmap
     */
    public static Bitmap applyAllDisplacement(Bitmap src,
            float slimFace, float eyeEnlarge, float noseSlim,
            float chinNarrow, float smallHead, float pupilSize) {
        // Returns the same instance instead of a copy, so callers cannot assume they got a new
        // bitmap back.
        if (src == null || src.isRecycled()) return src;
        // The native pass is skipped only when every strength is zero or negative; for example,
        // all zeros except pupilSize 0.2 still goes native.
        if (slimFace <= 0 && eyeEnlarge <= 0 && noseSlim <= 0
                && chinNarrow <= 0 && smallHead <= 0 && pupilSize <= 0) {
            return src;
        }

        int w = src.getWidth();
        int h = src.getHeight();
        // One packed ARGB int per pixel in row-major order (stride w); a 1080x1920 bitmap gives
        // 2,073,600 ints.
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);

        int[] result = nativeApplyAllDisplacement(pixels, w, h,
                slimFace, eyeEnlarge, noseSlim, chinNarrow, smallHead, pupilSize);
        // A null array from native counts as failure and returns the untouched source.
        if (result == null) return src;

        // The output is ARGB_8888 whatever the source config was, and setPixels reads w*h entries
        // from result with stride w.
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(result, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * 将 HashMap&lt;String, Float&gt; 参数 + 变形数据转换为拍照配置字符串。
     * 变形索引为空时，索引和变形值都按 null 传入。
     */
    public static String buildCaptureConfig(
            HashMap<String, Float> values,
            int[] indices, float[] deform, String filterConfig) {

        // Each map key feeds the argument on its line, e.g. "original_skin" feeds originalSkin.
        // Keep these pairs in step with the native parameter order.
        float skinTexture = getVal(values, "skin_texture");
        float skinColor = getVal(values, "skin_color");
        float dermabrasion = getVal(values, "smooth");
        float originalSkin = getVal(values, "original_skin");
        float skinStereo = getVal(values, "skin_stereo");
        float skinClarity = getVal(values, "skin_clarity");
        float eyeBright = getVal(values, "eye_bright");
        float teethWhiten = getVal(values, "teeth_whiten");

        // Both arrays stay null unless indices is non-empty and deform is non-null, so native gets
        // either a null pair or both arrays.
        float[] deformFloats = null;
        float[] deformValues = null;
        if (indices != null && deform != null && indices.length > 0) {
            deformFloats = new float[indices.length];
            for (int i = 0; i < indices.length; i++) {
                // Widens each int index to float; index 7 becomes 7.0f.
                deformFloats[i] = indices[i];
            }
            deformValues = deform;
        }

        return nativeBuildCaptureConfig(
                skinTexture, skinColor, dermabrasion, originalSkin,
                skinStereo, skinClarity, eyeBright, teethWhiten,
                deformFloats, deformValues, filterConfig);
    }

    /**
     * 构建调色参数配置字符串；未知的 key 返回空字符串。
     */
    public static String getAdjustConfig(String key, float value) {
        // A null or unrecognised key yields -1 here, so the native call is skipped.
        int id = keyToNativeId(key);
        if (id < 0) return "";
        return nativeGetAdjustConfig(id, value);
    }

    private static float getVal(HashMap<String, Float> map, String key) {
        // A null map or missing key gives 0f, the same as a neutral strength.
        return (map != null && map.containsKey(key)) ? map.get(key) : 0f;
    }

    /**
     * The match is exact and case-sensitive: "Exposure" or " exposure" returns -1.
     */
    public static int keyToNativeId(String key) {
        if (key == null) return -1;
        switch (key) {
            case "exposure": return KEY_EXPOSURE;
            case "whitebalance": return KEY_WHITEBALANCE;
            case "vibrance": return KEY_VIBRANCE;
            case "blur": return KEY_BLUR;
            case "highlight": return KEY_HIGHLIGHT;
            case "shadow": return KEY_SHADOW;
            case "clarity": return KEY_CLARITY;
            case "blackpoint": return KEY_BLACKPOINT;
            case "contrast": return KEY_CONTRAST;
            case "saturation": return KEY_SATURATION;
            case "tone": return KEY_TONE;
            default: return -1;
        }
    }

    private static native int[] nativeApplyAllDisplacement(
            int[] pixels, int width, int height,
            float slimFace, float eyeEnlarge, float noseSlim,
            float chinNarrow, float smallHead, float pupilSize);

    private static native String nativeBuildCaptureConfig(
            float skinTexture, float skinColor, float dermabrasion, float originalSkin,
            float skinStereo, float skinClarity, float eyeBright, float teethWhiten,
            float[] deformIndex, float[] deformValue, String filterConfig);

    private static native String nativeGetAdjustConfig(int key, float value);
}
