// Stand-in for org.wysaid.nativePort.CGEImageHandler (android-gpuimage-plus): runs the pure-Java rule engine of CGENativeLibrary.
package org.wysaid.nativePort;

import android.graphics.Bitmap;

public class CGEImageHandler {
    private int[] source;
    private int[] result;
    private int width;
    private int height;
    private String config = "";
    private float intensity = 1.0f;

    public boolean initWithBitmap(Bitmap bmp) {
        if (bmp == null || bmp.isRecycled()) {
            return false;
        }
        width = bmp.getWidth();
        height = bmp.getHeight();
        source = new int[width * height];
        bmp.getPixels(source, 0, width, 0, 0, width, height);
        result = source.clone();
        return true;
    }

    public void setFilterWithConfig(String cfg) {
        config = cfg == null ? "" : cfg;
    }

    public void setFilterIntensity(float value) {
        intensity = value;
    }

    /**
     * In this stub the filters run on the CPU over the copied pixel array, whereas the library
     * renders them with OpenGL ES on the GPU.
     */
    public void processFilters() {
        if (source == null) {
            return;
        }
        result = source.clone();
        CGENativeLibrary.applyConfig(result, width, height, config, intensity);
    }

    public Bitmap getResultBitmap() {
        if (result == null) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        out.setPixels(result, 0, width, 0, 0, width, height);
        return out;
    }

    public void release() {
        source = null;
        result = null;
    }
}
