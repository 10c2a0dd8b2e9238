/*
 * Image view the user paints on with one finger, either erasing the drawn image or painting over
 * it, depending on the selected colored item. A touch-down starts currentPath, and each move
 * extends it with a smoothing curve. Lifting the finger freezes the path together with a copy of
 * the matching paint and pushes it onto both strokes and strokeHistory. onDraw paints the image,
 * every finished stroke, the stroke in progress, then a cursor ring while drawing is set.
 * setColoredItems must run before the first draw or touch, since both read coloredItem.
 */
package com.weltario.psd.polish;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.weltario.camera.R;
import com.weltario.psd.adapters.ColoredAdapter;
import com.weltario.psd.draw.BrushDrawingView;

import util.DimensionUtils;

import java.util.Stack;

@SuppressLint("AppCompatCustomView")
public class PolishColoredView extends ImageView {

    /**
     * Brush width in pixels. It sets the stroke width of both paints and the cursor ring's
     * diameter.
     */
    public int brushSize = 65;
    public Paint eraserPaint, srcOverPaint, cursorPaint;
    public Path currentPath;
    /**
     * lastX and lastY are the previous touch point, used as the curve's control point. touchX and
     * touchY are the cursor ring's centre.
     */
    public float lastX, lastY, touchX, touchY;
    public ColoredAdapter.ColoredItem coloredItem;

    /**
     * Receives the same LinePath objects as strokes, in the same order, on every touch-up.
     */
    public Stack<BrushDrawingView.LinePath> strokeHistory = new Stack<>();
    /**
     * Finished strokes, drawn oldest first on each onDraw because Stack iterates in insertion
     * order.
     */
    public Stack<BrushDrawingView.LinePath> strokes = new Stack<>();
    /**
     * Emptied at the start of each new stroke.
     */
    public Stack<BrushDrawingView.LinePath> discardedStrokes = new Stack<>();

    /*    画笔里所要出现光标的条件  */
    public boolean drawing = false;

    public PolishColoredView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public PolishColoredView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    public final void initPaints() {
        // Only the second call takes effect, so the view renders into a software layer. That layer
        // is the offscreen buffer the DST_OUT eraser clears, and it is where the software renderer
        // draws the blur mask.
        setLayerType(LAYER_TYPE_HARDWARE, null);
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        eraserPaint = new Paint();
        eraserPaint.setAntiAlias(true);
        eraserPaint.setDither(true);
        eraserPaint.setStyle(Paint.Style.FILL);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setStrokeWidth(brushSize);
        // A 15-pixel normal blur feathers the eraser's edge.
        eraserPaint.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));
        // DST_OUT removes what is already drawn under the stroke, leaving transparency, instead of
        // adding colour.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // Setting STROKE last overrides the FILL above, so paths draw as lines brushSize wide with
        // round joins and caps.
        eraserPaint.setStyle(Paint.Style.STROKE);

        srcOverPaint = new Paint();
        srcOverPaint.setAntiAlias(true);
        srcOverPaint.setDither(true);
        srcOverPaint.setStyle(Paint.Style.FILL);
        srcOverPaint.setStrokeJoin(Paint.Join.ROUND);
        srcOverPaint.setStrokeCap(Paint.Cap.ROUND);
        srcOverPaint.setStrokeWidth(brushSize);
        // SRC_OVER lays the stroke over the image. A shader installed by setColoredItems supplies
        // its pixels.
        srcOverPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        srcOverPaint.setStyle(Paint.Style.STROKE);

        //光标画笔
        cursorPaint = new Paint();
        cursorPaint.setAntiAlias(true);//抗锯齿
        cursorPaint.setDither(true);// 防抖动
        cursorPaint.setColor(ContextCompat.getColor(this.getContext(), R.color.colorAccent));//颜色
        cursorPaint.setStrokeWidth(DimensionUtils.dpToPx(this.getContext(), 2));//画笔的大小
        cursorPaint.setStyle(Paint.Style.STROKE);//画笔空心

        // The stroke in progress. Each touch-up replaces it with a fresh Path.
        currentPath = new Path();
    }

    @SuppressLint("CanvasSize")
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Each finished stroke uses the Paint copied when it ended, so later brush-size or shader
        // changes leave it unchanged.
        for (BrushDrawingView.LinePath action : strokes) {
            canvas.drawPath(action.path, action.paint);
        }
        // Throws a NullPointerException if setColoredItems has not been called yet.
        ColoredAdapter.COLORED colored = coloredItem.colored;
        // COLOR_1 to COLOR_19 mean erase mode; any other value, such as SHADER, paints with
        // srcOverPaint. The live paints are used here, so a brush-size change reshapes the stroke
        // in progress.
        if (colored == ColoredAdapter.COLORED.COLOR_1 || colored == ColoredAdapter.COLORED.COLOR_2
                || colored == ColoredAdapter.COLORED.COLOR_3 || colored == ColoredAdapter.COLORED.COLOR_4
                || colored == ColoredAdapter.COLORED.COLOR_5 || colored == ColoredAdapter.COLORED.COLOR_6
                || colored == ColoredAdapter.COLORED.COLOR_7 || colored == ColoredAdapter.COLORED.COLOR_8
                || colored == ColoredAdapter.COLORED.COLOR_9 || colored == ColoredAdapter.COLORED.COLOR_10
                || colored == ColoredAdapter.COLORED.COLOR_11 || colored == ColoredAdapter.COLORED.COLOR_12
                || colored == ColoredAdapter.COLORED.COLOR_13 || colored == ColoredAdapter.COLORED.COLOR_14
                || colored == ColoredAdapter.COLORED.COLOR_15 || colored == ColoredAdapter.COLORED.COLOR_16
                || colored == ColoredAdapter.COLORED.COLOR_17 || colored == ColoredAdapter.COLORED.COLOR_18
                || colored == ColoredAdapter.COLORED.COLOR_19) {
            canvas.drawPath(currentPath, eraserPaint);
        } else {
            canvas.drawPath(currentPath, srcOverPaint);
        }
        if (drawing) {
            // brushSize / 2 is integer division, so 65 gives a radius of 32.
            canvas.drawCircle(touchX, touchY, brushSize / 2, cursorPaint);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Actions other than down, move and up, such as ACTION_CANCEL, match no case and leave the
        // path and cursor as they were.
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        this.touchX = x;
        this.touchY = y;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                drawing = true;  // 按下时显示光标
                lastX = x;
                lastY = y;
                this.touchX = x;
                this.touchY = y;
                // Each new stroke empties discardedStrokes.
                discardedStrokes.clear();
                currentPath.reset();
                currentPath.moveTo(x, y);
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                synchronized (this) {
                    // Uses the previous point as control and the midpoint as end. Example: last
                    // (10,10), now (20,30) gives a curve ending at (15,20). The final half segment
                    // up to the lift point is never added.
                    currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    lastX = x;
                    lastY = y;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;  // 抬起时隐藏光标
                BrushDrawingView.LinePath drawAction = null;
                ColoredAdapter.COLORED colored = coloredItem.colored;
                if (colored == ColoredAdapter.COLORED.COLOR_1 || colored == ColoredAdapter.COLORED.COLOR_2
                        || colored == ColoredAdapter.COLORED.COLOR_3 || colored == ColoredAdapter.COLORED.COLOR_4
                        || colored == ColoredAdapter.COLORED.COLOR_5 || colored == ColoredAdapter.COLORED.COLOR_6
                        || colored == ColoredAdapter.COLORED.COLOR_7 || colored == ColoredAdapter.COLORED.COLOR_8
                        || colored == ColoredAdapter.COLORED.COLOR_9 || colored == ColoredAdapter.COLORED.COLOR_10
                        || colored == ColoredAdapter.COLORED.COLOR_11 || colored == ColoredAdapter.COLORED.COLOR_12
                        || colored == ColoredAdapter.COLORED.COLOR_13 || colored == ColoredAdapter.COLORED.COLOR_14
                        || colored == ColoredAdapter.COLORED.COLOR_15 || colored == ColoredAdapter.COLORED.COLOR_16
                        || colored == ColoredAdapter.COLORED.COLOR_17 || colored == ColoredAdapter.COLORED.COLOR_18
                        || colored == ColoredAdapter.COLORED.COLOR_19) {
                    // The Paint is copied so the stored stroke keeps today's width, mode and
                    // shader.
                    drawAction = new BrushDrawingView.LinePath(currentPath, new Paint(eraserPaint));
                } else {
                    drawAction = new BrushDrawingView.LinePath(currentPath, new Paint(srcOverPaint));
                }
                // The same LinePath object goes onto both stacks.
                strokes.push(drawAction);
                strokeHistory.push(drawAction);
                // A new Path is needed because the next touch-down resets currentPath, which would
                // otherwise wipe the stroke just stored.
                currentPath = new Path();
                invalidate();
                break;
        }
        // Returning true for every event keeps the rest of each gesture coming to this view.
        return true;
    }

    /**
     * Affects the stroke in progress and future strokes only. It also shows the cursor ring at the
     * view's centre as a preview, until the next touch-up clears drawing.
     */
    public void setBrushBitmapSize(int brushBitmapSize) {// 笔刷大小
        this.brushSize = brushBitmapSize;
        eraserPaint.setStrokeWidth(brushSize);
        srcOverPaint.setStrokeWidth(brushSize);
        drawing = true;
        // Integer division, e.g. a width of 1081 gives 540.
        touchX = getWidth() / 2;
        touchY = getHeight() / 2;
        invalidate();
    }

    /**
     * Only SHADER changes srcOverPaint, giving it a bitmap decoded from the item's resource and
     * tiled in both directions. Other kinds leave its shader as it was.
     */
    public void setColoredItems(ColoredAdapter.ColoredItem item) {
        coloredItem = item;
        if (coloredItem.colored == ColoredAdapter.COLORED.SHADER) {
            srcOverPaint.setShader(new BitmapShader(BitmapFactory.decodeResource(getResources(),
                    coloredItem.resourceId), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // Defers entirely to ImageView.
        super.setImageBitmap(bitmap);
    }
}
