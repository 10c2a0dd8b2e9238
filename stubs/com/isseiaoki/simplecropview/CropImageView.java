// Stand-in for SimpleCropView's CropImageView (not served on Maven Central): fixed-ratio crop frame.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows the bitmap fit-centre with a frame of a fixed ratio (the largest centred one at first) that
 * a finger drags; getCroppedBitmap returns the bitmap pixels under the frame.
 */
public class CropImageView extends AppCompatImageView {
    public Bitmap bitmap;
    // 裁剪框，位图像素坐标
    public final RectF frame = new RectF();
    public int ratioX = 1, ratioY = 1;
    public float lastX, lastY;
    public final Paint dimPaint = new Paint();
    public final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        dimPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3f);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
        resetFrame();
    }

    public void setCustomRatio(int x, int y) {
        ratioX = Math.max(1, x);
        ratioY = Math.max(1, y);
        resetFrame();
    }

    public Bitmap getCroppedBitmap() {
        if (bitmap == null || bitmap.isRecycled()) return null;
        int left = Math.max(0, Math.round(frame.left)), top = Math.max(0, Math.round(frame.top));
        int w = Math.min(bitmap.getWidth() - left, Math.round(frame.width()));
        int h = Math.min(bitmap.getHeight() - top, Math.round(frame.height()));
        if (w <= 0 || h <= 0) return null;
        return Bitmap.createBitmap(bitmap, left, top, w, h);
    }

    public void resetFrame() {
        if (bitmap == null) return;
        float bw = bitmap.getWidth(), bh = bitmap.getHeight();
        float w = bw, h = bw * ratioY / ratioX;
        if (h > bh) {
            h = bh;
            w = bh * ratioX / ratioY;
        }
        frame.set((bw - w) / 2f, (bh - h) / 2f, (bw + w) / 2f, (bh + h) / 2f);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        RectF shown = new RectF(frame);
        getImageMatrix().mapRect(shown);
        shown.offset(getPaddingLeft(), getPaddingTop());
        canvas.drawRect(0, 0, getWidth(), shown.top, dimPaint);
        canvas.drawRect(0, shown.bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, shown.top, shown.left, shown.bottom, dimPaint);
        canvas.drawRect(shown.right, shown.top, getWidth(), shown.bottom, dimPaint);
        canvas.drawRect(shown, framePaint);
    }

    /**
     * In this stub a drag only moves the frame, kept inside the bitmap, and onDraw draws no
     * handles. In SimpleCropView the frame can also be resized by dragging its handles.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // 视图位移换算成位图位移，裁剪框不越出图片
            float[] values = new float[9];
            getImageMatrix().getValues(values);
            float scale = values[0] == 0 ? 1f : values[0];
            float dx = (event.getX() - lastX) / scale, dy = (event.getY() - lastY) / scale;
            dx = Math.max(-frame.left, Math.min(bitmap.getWidth() - frame.right, dx));
            dy = Math.max(-frame.top, Math.min(bitmap.getHeight() - frame.bottom, dy));
            frame.offset(dx, dy);
            invalidate();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
