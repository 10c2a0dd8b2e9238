/*
 * Clips to a rounded rectangle that fills the view; density turns 8dp into pixels, so the corner
 * radius is 24px at density 3.
 */
package com.weltario.camera.fragment.camera;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/** 滤镜缩略图的 8dp 圆角裁剪 */
public class RoundRectOutlineProvider extends ViewOutlineProvider {
    @Override
    public final void getOutline(View view, Outline outline) {
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 8 * view.getResources().getDisplayMetrics().density);
    }
}
