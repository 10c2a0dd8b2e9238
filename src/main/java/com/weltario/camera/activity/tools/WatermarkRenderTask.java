/*
 * Renders in two stages: run, on a worker thread, checks that its requestId is still the
 * activity's renderId and that a source exists, calls draw, and then on the main thread swaps the
 * result in as resultBitmap and recycles the previous one. The renderId is checked again there, so
 * a superseded result is recycled instead of shown. draw only reads the source and returns a new
 * mutable copy with the text on it.
 */
package com.weltario.camera.activity.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws the watermark text onto a copy of the photo off the main thread and shows it, unless a
 * newer render has started meanwhile.
 */
public final class WatermarkRenderTask implements Runnable {
    /** Colour of option i: white, black, gray, red; -1 (nothing picked yet) is gray. */
    public static final int[] COLORS = {0xFFFFFFFF, 0xFF000000, 0xFF9E9E9E, 0xFFE53935};
    public final AddWatermarkEditActivity activity;
    public final String text;
    public final int textSize;
    public final int opacity;
    public final int colorIndex;
    public final int positionIndex;
    public final int requestId;

    public WatermarkRenderTask(AddWatermarkEditActivity activity, String text, int textSize, int opacity,
                               int colorIndex, int positionIndex, int requestId) {
        this.activity = activity;
        this.text = text;
        this.textSize = textSize;
        this.opacity = opacity;
        this.colorIndex = colorIndex;
        this.positionIndex = positionIndex;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        // Checked before copying and drawing, so a render that is already stale when it starts
        // does no work.
        if (requestId != activity.renderId) {
            return;
        }
        Bitmap source = activity.sourceBitmap;
        // With no usable source nothing is drawn and the preview keeps its last image.
        if (source == null || source.isRecycled()) {
            return;
        }
        Bitmap out = draw(source, text, textSize, opacity, colorIndex, positionIndex);
        activity.runOnUiThread(() -> {
            if (requestId != activity.renderId || activity.isDestroyed()) {
                out.recycle();
                return;
            }
            Bitmap old = activity.resultBitmap;
            activity.resultBitmap = out;
            activity.previewView.setImageBitmap(out);
            if (old != null && !old.isRecycled()) {
                old.recycle();
            }
        });
    }

    /**
     * Returns a new bitmap: the source with the text drawn on it. Text size is given for a 360 px
     * wide image and scales with the width; opacity is in percent. Position 0 top left, 1 centre,
     * 2 tiled across the image at -30 degrees, 3 bottom right.
     */
    public static Bitmap draw(Bitmap source, String text, int textSize, int opacity, int colorIndex, int positionIndex) {
        // Copying first leaves the source untouched for later renders; a null or empty text
        // returns this plain copy.
        Bitmap out = source.copy(Bitmap.Config.ARGB_8888, true);
        if (text == null || text.isEmpty()) {
            return out;
        }
        int width = out.getWidth();
        int height = out.getHeight();
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Any index outside 0 to 3, not only -1, falls back to entry 2.
        paint.setColor(COLORS[colorIndex < 0 || colorIndex >= COLORS.length ? 2 : colorIndex]);
        // Clamped to 0..100 and scaled to 0..255 in integer maths: 50 gives 50*255/100 = 127.
        paint.setAlpha(Math.max(0, Math.min(100, opacity)) * 255 / 100);
        // For example textSize 20 on a 1080 px wide photo gives 20 * 3 = 60 px, and the margin
        // below is then 48 px.
        float size = textSize * (width / 360f);
        paint.setTextSize(size);
        float textWidth = paint.measureText(text);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        float margin = size * 0.8f;
        switch (positionIndex) {
            case 0:
                // The y of drawText is the baseline and bounds.top is negative above it, so
                // subtracting it puts the top of the glyphs exactly margin below the edge.
                canvas.drawText(text, margin, margin - bounds.top, paint);
                break;
            case 1:
                canvas.drawText(text, (width - textWidth) / 2f, (height - bounds.height()) / 2f - bounds.top, paint);
                break;
            case 3:
                // The baseline sits bounds.bottom above the lowest allowed line, so descenders end
                // margin above the bottom edge.
                canvas.drawText(text, width - margin - textWidth, height - margin - bounds.bottom, paint);
                break;
            // Position 2 and any unknown index tile the text.
            default: {
                // Floored at 1 px so both loops always advance, even for text that measures zero.
                float stepX = Math.max(textWidth * 2.5f, 1f);
                float stepY = Math.max(size * 4f, 1f);
                // Covering a square of half-side diagonal around the centre fills the whole image
                // after the -30 degree rotation, whatever its aspect ratio.
                float diagonal = (float) Math.hypot(width, height);
                canvas.save();
                canvas.rotate(-30f, width / 2f, height / 2f);
                int row = 0;
                for (float y = height / 2f - diagonal; y < height / 2f + diagonal; y += stepY, row++) {
                    // Odd rows start half a step further left, giving a brick pattern: with stepX
                    // 200, rows alternate offsets 0 and 100.
                    float shift = (row % 2) * stepX / 2f;
                    for (float x = width / 2f - diagonal - shift; x < width / 2f + diagonal; x += stepX) {
                        canvas.drawText(text, x, y, paint);
                    }
                }
                canvas.restore();
                break;
            }
        }
        return out;
    }
}
