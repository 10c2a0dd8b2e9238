/*
 * Shows a bitmap fitted and centred in the view and lets the user paint strokes over it. Each
 * stroke either fills the covered area with colours averaged from nearby unpainted pixels or, in
 * restore mode, copies back the untouched original. A touch-down saves an undo copy, and move
 * events build a smoothed path in view coordinates. On touch-up that path is mapped through the
 * inverse display matrix into a bitmap-sized mask, and the covered pixels of resultBitmap are
 * rewritten. sourceBitmap keeps the original, undo and redo swap whole bitmaps between
 * resultBitmap and two stacks, and the view recycles every bitmap it holds on detach or when a new
 * source is set.
 */
package com.weltario.camera.activity.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayDeque;

public class WatermarkEraseView extends View {

    public final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    public final Path strokePath = new Path();
    /**
     * On-screen rectangle the bitmap fills after fit-centre scaling; its width gives the
     * bitmap-pixels-per-view-pixel ratio used to size the mask stroke.
     */
    public final RectF imageRect = new RectF();
    public final Matrix imageMatrix = new Matrix();
    /**
     * Maps view (touch) coordinates back into bitmap pixel coordinates; it is only valid after
     * updateImageMatrix has run with a non-zero view size.
     */
    public final Matrix inverseMatrix = new Matrix();

    public Bitmap sourceBitmap;
    public Bitmap resultBitmap;
    /**
     * Full-size bitmap snapshots, oldest at the front; pushUndoSnapshot caps this stack at eight,
     * and both stacks own and recycle their entries.
     */
    public final ArrayDeque<Bitmap> undoStack = new ArrayDeque<>();
    public final ArrayDeque<Bitmap> redoStack = new ArrayDeque<>();
    // In restore mode a stroke brings back the original pixels instead of healing them away.
    public boolean restoreMode;
    /**
     * Previous touch point in view coordinates, used as the control point of the next quadratic
     * segment.
     */
    public float lastX;
    public float lastY;
    /**
     * Radius in view pixels, not bitmap pixels; eraseAndHeal scales it by the bitmap-to-screen
     * ratio.
     */
    public float brushRadius = 36f;
    /**
     * True from touch-down until touch-up or cancel; onDraw shows the stroke guide only while it
     * is set.
     */
    public boolean drawing;

    public WatermarkEraseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateImageMatrix();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseBitmaps();
    }

    /**
     * Passing null just clears everything. Both fields get their own mutable ARGB_8888 copies, so
     * releaseBitmaps never recycles the caller's bitmap, and sourceBitmap keeps the original
     * pixels that restore mode reads from.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        releaseBitmaps();
        if (bitmap == null) {
            return;
        }
        sourceBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        resultBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        updateImageMatrix();
        invalidate();
    }

    /**
     * Returns the live working bitmap, which later strokes change in place and which undo, a new
     * source or detaching can replace or recycle.
     */
    public Bitmap getResultBitmap() {
        return resultBitmap;
    }

    public void setRestoreMode(boolean restoreMode) {
        this.restoreMode = restoreMode;
    }

    /**
     * The current bitmap moves onto the redo stack instead of being recycled, so redo can bring it
     * back; with no history nothing changes.
     */
    public void undo() {
        if (undoStack.isEmpty() || resultBitmap == null) {
            return;
        }
        redoStack.addLast(resultBitmap);
        resultBitmap = undoStack.removeLast();
        invalidate();
    }

    public void redo() {
        if (redoStack.isEmpty() || resultBitmap == null) {
            return;
        }
        undoStack.addLast(resultBitmap);
        resultBitmap = redoStack.removeLast();
        invalidate();
    }

    /**
     * Values below 8 view pixels are raised to 8, so a zero or negative radius still gives a
     * visible brush.
     */
    public void setBrushRadius(float brushRadius) {
        this.brushRadius = Math.max(8f, brushRadius);
    }

    /**
     * Fit-centre layout: the smaller axis ratio keeps the whole bitmap visible and the leftover
     * space is split evenly. For a 1080x1920 view and a 2000x1500 bitmap, scale is min(0.54, 1.28)
     * = 0.54, giving 1080x810 drawn at top = (1920 - 810) / 2 = 555. Does nothing until the view
     * is laid out and a bitmap is set.
     */
    public final void updateImageMatrix() {
        if (resultBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float bitmapWidth = resultBitmap.getWidth();
        float bitmapHeight = resultBitmap.getHeight();
        float scale = Math.min(viewWidth / bitmapWidth, viewHeight / bitmapHeight);
        float drawWidth = bitmapWidth * scale;
        float drawHeight = bitmapHeight * scale;
        float left = (viewWidth - drawWidth) / 2f;
        float top = (viewHeight - drawHeight) / 2f;
        imageRect.set(left, top, left + drawWidth, top + drawHeight);
        imageMatrix.reset();
        imageMatrix.setRectToRect(new RectF(0, 0, bitmapWidth, bitmapHeight), imageRect, Matrix.ScaleToFit.FILL);
        // The inverse is stored so touch points can be mapped into bitmap pixels without
        // recomputing it for each stroke.
        imageMatrix.invert(inverseMatrix);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(0xFF1A1A1A);
        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            canvas.drawBitmap(resultBitmap, imageMatrix, paint);
        }
        // The guide is drawn in view coordinates at twice the brush radius, matching the area the
        // mask will cover once scaled into the bitmap.
        if (drawing && !strokePath.isEmpty()) {
            Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            guidePaint.setStyle(Paint.Style.STROKE);
            guidePaint.setStrokeCap(Paint.Cap.ROUND);
            float strokeDiameter = brushRadius * 2f;
            guidePaint.setStrokeWidth(strokeDiameter);
            guidePaint.setColor(0x66FF6B9D);
            canvas.drawPath(strokePath, guidePaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Returning false with no bitmap lets the touch go elsewhere instead of starting a stroke.
        if (resultBitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The snapshot is taken before any pixel changes, so one undo reverts exactly one
                // whole stroke.
                pushUndoSnapshot();
                drawing = true;
                strokePath.reset();
                strokePath.moveTo(x, y);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The previous point is the control point and the midpoint between it and the new
                // point is the end, which smooths the line through the raw touch samples.
                strokePath.quadTo(lastX, lastY, (x + lastX) / 2f, (y + lastY) / 2f);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            // Cancel is handled like lift-off, so an interrupted stroke is still applied.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                strokePath.lineTo(x, y);
                eraseAndHeal(strokePath);
                drawing = false;
                strokePath.reset();
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Any mask pixel with alpha of at least 16 out of 255 counts as covered, so the faint
     * antialiased rim of the stroke is left alone in both modes.
     */
    private void eraseAndHeal(Path path) {
        if (resultBitmap == null || path.isEmpty()) {
            return;
        }
        PathMeasure pathMeasure = new PathMeasure(path, false);
        float length = pathMeasure.getLength();
        // Points are sampled every half brush radius along the path and at least every 4 view
        // pixels; the default radius of 36 gives a sample every 18 pixels.
        float step = Math.max(4f, brushRadius / 2f);
        Bitmap mask = Bitmap.createBitmap(resultBitmap.getWidth(), resultBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(mask);
        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setStyle(Paint.Style.STROKE);
        maskPaint.setStrokeCap(Paint.Cap.ROUND);
        maskPaint.setStrokeJoin(Paint.Join.ROUND);
        maskPaint.setColor(Color.WHITE);
        // The fit-centre scale is the same on both axes, so one ratio serves both; the max guard
        // avoids dividing by zero before layout. A 2000-pixel-wide bitmap shown 1000 pixels wide
        // gives 2, so the default radius of 36 becomes a 144-pixel mask stroke.
        float scaleX = resultBitmap.getWidth() / Math.max(1f, imageRect.width());
        maskPaint.setStrokeWidth(brushRadius * 2f * scaleX);
        float[] pos = new float[2];
        Path maskPath = new Path();
        for (float distance = 0f; distance <= length; distance += step) {
            pathMeasure.getPosTan(distance, pos, null);
            float[] mapped = new float[]{pos[0], pos[1]};
            // Each sample is converted from view space into bitmap pixels before it joins the mask
            // path.
            inverseMatrix.mapPoints(mapped);
            if (distance == 0f) {
                maskPath.moveTo(mapped[0], mapped[1]);
            } else {
                maskPath.lineTo(mapped[0], mapped[1]);
            }
        }
        maskCanvas.drawPath(maskPath, maskPaint);

        int width = resultBitmap.getWidth();
        int height = resultBitmap.getHeight();
        int[] pixels = new int[width * height];
        int[] source = new int[pixels.length];
        int[] maskPixels = new int[pixels.length];
        resultBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        mask.getPixels(maskPixels, 0, width, 0, 0, width, height);
        // Healing reads neighbours from this untouched copy, so pixels already filled in this pass
        // never feed into later averages.
        System.arraycopy(pixels, 0, source, 0, pixels.length);
        // Restore mode copies original pixels under the mask and skips healing; if the original is
        // missing or recycled, the stroke heals instead.
        if (restoreMode && sourceBitmap != null && !sourceBitmap.isRecycled()) {
            int[] original = new int[pixels.length];
            sourceBitmap.getPixels(original, 0, width, 0, 0, width, height);
            for (int i = 0; i < pixels.length; i++) {
                if ((maskPixels[i] >>> 24) >= 16) {
                    pixels[i] = original[i];
                }
            }
            resultBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            mask.recycle();
            return;
        }

        // Healing radius in bitmap pixels, at least 8; in the 2x example above it is 72.
        int radius = Math.max(8, Math.round(brushRadius * scaleX));
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int index = y * width + x;
                if ((maskPixels[index] >>> 24) < 16) {
                    continue;
                }
                long r = 0L;
                long g = 0L;
                long b = 0L;
                int count = 0;
                // Neighbours are taken from every second row and column of a square around the
                // pixel, quartering the work; at radius 72 that is up to 73 x 73 samples per
                // covered pixel.
                for (int oy = -radius; oy <= radius; oy += 2) {
                    int ny = y + oy;
                    if (ny < 0 || ny >= height) {
                        continue;
                    }
                    for (int ox = -radius; ox <= radius; ox += 2) {
                        int nx = x + ox;
                        // Samples nearer than half the radius are skipped, since ox² + oy² < r²/4
                        // means within 36 pixels at radius 72; the square's corners are still
                        // included.
                        if (nx < 0 || nx >= width || ox * ox + oy * oy < radius * radius / 4) {
                            continue;
                        }
                        int neighborIndex = ny * width + nx;
                        // Covered neighbours are left out, so only pixels outside the stroke
                        // contribute colour.
                        if ((maskPixels[neighborIndex] >>> 24) >= 16) {
                            continue;
                        }
                        int color = source[neighborIndex];
                        r += (color >> 16) & 0xFF;
                        g += (color >> 8) & 0xFF;
                        b += color & 0xFF;
                        count++;
                    }
                }
                // With no usable neighbour the pixel keeps its value; otherwise it becomes the
                // opaque mean of the sampled colours, dropping any source alpha.
                if (count > 0) {
                    pixels[index] = 0xFF000000 | (((int) (r / count)) << 16) | (((int) (g / count)) << 8) | ((int) (b / count));
                }
            }
        }
        resultBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        mask.recycle();
    }

    /**
     * Stores a copy, not the live bitmap, because the coming stroke edits resultBitmap in place.
     * At eight snapshots the oldest is recycled first, and any new stroke discards the redo
     * history.
     */
    private void pushUndoSnapshot() {
        if (resultBitmap == null) {
            return;
        }
        if (undoStack.size() >= 8) {
            Bitmap first = undoStack.removeFirst();
            if (first != null && !first.isRecycled()) {
                first.recycle();
            }
        }
        undoStack.addLast(resultBitmap.copy(Bitmap.Config.ARGB_8888, true));
        clearStack(redoStack);
    }

    /**
     * Clears history first, then recycles and nulls both working bitmaps, so onDraw and
     * onTouchEvent treat the view as empty.
     */
    public final void releaseBitmaps() {
        clearUndoHistory();
        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            resultBitmap.recycle();
        }
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
        resultBitmap = null;
        sourceBitmap = null;
    }

    public final void clearUndoHistory() {
        while (!undoStack.isEmpty()) {
            Bitmap bitmap = undoStack.removeFirst();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        clearStack(redoStack);
    }

    /**
     * Each entry is recycled as it is removed, because the stacks own their bitmaps.
     */
    private static void clearStack(ArrayDeque<Bitmap> stack) {
        while (!stack.isEmpty()) {
            Bitmap bitmap = stack.removeFirst();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
