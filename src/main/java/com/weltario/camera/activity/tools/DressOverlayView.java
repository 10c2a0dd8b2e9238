/*
 * Shows a drawable over other content and lets the user place it with one-finger drags and pinch
 * zoom, all kept in one image matrix. Setting a drawable posts fitToWidth, which scales the
 * drawable to the view's width and lines its bottom up with the view's bottom. onSizeChanged
 * repeats that fit when the size changes. Touches then add translations and focus-centred scales
 * to the same matrix, with the pinch scale counted relative to the fit. Callers read the placement
 * through getDressMatrixCopy.
 */
package com.weltario.camera.activity.tools;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class DressOverlayView extends AppCompatImageView {
    public final Matrix matrix = new Matrix();

    /**
     * Zoom relative to the fitted size, not the matrix's absolute scale; fitToWidth sets it back
     * to 1, so the pinch limits apply around the fit.
     */
    public float scale = 1f;
    /**
     * Width-fit factor from the last fitToWidth; clearDress sets it back to 1.
     */
    public float fitScale = 1f;
    public float lastX;
    public float lastY;
    /**
     * True while a single pointer may drag; cleared when a second finger lands or the gesture
     * ends.
     */
    public boolean panning;
    public boolean hasDress;

    public ScaleGestureDetector gestureDetector;

    public DressOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupGestures(context);
    }

    public DressOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupGestures(context);
    }

    public final void setupGestures(Context context) {
        // MATRIX makes the view draw through the image matrix, so the matrix edits below take
        // effect.
        setScaleType(ScaleType.MATRIX);
        setClickable(true);
        setFocusable(true);
        gestureDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float previous = scale;
                        float target = previous * detector.getScaleFactor();
                        // The total scale is clamped to 0.70–1.60 and only the remaining ratio is
                        // applied. Example: scale 1.5 with detector factor 1.2 gives target 1.8,
                        // clamped to 1.6, so the matrix is scaled by about 1.067.
                        float clamped = Math.max(0.70f, Math.min(1.60f, target));
                        float factor = clamped / previous;
                        // At a limit the factor is 1, so the matrix is left untouched.
                        if (Math.abs(factor - 1f) < 0.0001f) {
                            return true;
                        }
                        scale = clamped;
                        matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                        setImageMatrix(matrix);
                        return true;
                    }
                });
    }

    public void setDressDrawable(Drawable drawable) {
        hasDress = drawable != null;
        if (drawable != null) {
            // mutate gives this view its own drawable state, so changes made through it do not
            // spread to other drawables loaded from the same resource.
            drawable = drawable.mutate();
        }
        setImageDrawable(drawable);
        // The matrix is replaced only when the posted fit runs.
        scale = 1f;
        // Fit after layout, once the view has its size.
        post(() -> fitToWidth());
    }

    public final void clearDress() {
        hasDress = false;
        setImageDrawable(null);
        matrix.reset();
        scale = 1f;
        fitScale = 1f;
        setImageMatrix(matrix);
    }

    public Matrix getDressMatrixCopy() {
        // A copy, so callers cannot change the placement the view shows.
        return new Matrix(matrix);
    }

    public final void fitToWidth() {
        // Without a drawable or a measured size there is nothing to fit; onSizeChanged calls this
        // again once a size exists.
        if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int dressWidth = getDrawable().getIntrinsicWidth();
        int dressHeight = getDrawable().getIntrinsicHeight();
        if (dressWidth <= 0 || dressHeight <= 0) {
            return;
        }
        // Example: a 1080x1920 view and a 540x800 drawable give fitScale 2, scaled height 1600 and
        // dy 320, so the image rests on the bottom edge; a taller image gets a negative dy and its
        // top is cut off.
        fitScale = getWidth() / (float) dressWidth;
        float dy = getHeight() - dressHeight * fitScale;
        matrix.reset();
        matrix.postScale(fitScale, fitScale);
        matrix.postTranslate(0, dy);
        scale = 1f;
        setImageMatrix(matrix);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (hasDress) {
            fitToWidth();
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Returning false lets touches pass to the views below when nothing is shown.
        if (!hasDress || getDrawable() == null) {
            return false;
        }

        // Pinch scales the dress; a single finger drags it.
        gestureDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                panning = true;
                // Stops the parent from intercepting the rest of this gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans only with one pointer and no pinch in progress, by the change since the
                // last event.
                if (!gestureDetector.isInProgress() && panning && event.getPointerCount() == 1) {
                    float dx = event.getX() - lastX;
                    float dy = event.getY() - lastY;
                    matrix.postTranslate(dx, dy);
                    setImageMatrix(matrix);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When two pointers become one, the drag restarts from the remaining finger's
                // position, so the image does not jump to where the lifted finger was.
                if (event.getPointerCount() - 1 == 1) {
                    int remainingIndex = event.getActionIndex() == 0 ? 1 : 0;
                    lastX = event.getX(remainingIndex);
                    lastY = event.getY(remainingIndex);
                    panning = true;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                panning = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                panning = false;
                break;
        }
        return true;
    }
}
