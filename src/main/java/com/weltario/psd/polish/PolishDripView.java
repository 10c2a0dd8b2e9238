/*
 * Image view that draws only what AppCompatImageView draws and takes a CustomTouchListener as its
 * touch listener. The two-argument constructor also zeroes the padding after delegating to the
 * three-argument one.
 */
package com.weltario.psd.polish;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import touch.CustomTouchListener;

public class PolishDripView extends AppCompatImageView {

    public PolishDripView(Context context,AttributeSet atts) {
        this(context,atts,0);
        // Runs after the three-argument constructor, so padding from attributes or style is
        // overridden with zero on every side.
        setPadding(0,0,0,0);
    }

    public PolishDripView(Context context, AttributeSet atts, int defStyle) {
        super(context, atts, defStyle);
        Paint borderRectPaint = new Paint();
        borderRectPaint.setAntiAlias(true);
        borderRectPaint.setStyle(Paint.Style.STROKE);
        borderRectPaint.setColor(Color.WHITE);
        borderRectPaint.setStrokeWidth(0f);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Replaces any earlier touch listener; the listener sees touch events before onTouchEvent
     * does.
     */
    public void setOnTouchListenerCustom(CustomTouchListener listener){
        setOnTouchListener(listener);
    }
}
