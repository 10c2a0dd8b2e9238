/*
 * Gives a view an oval outline filling its bounds, a circle for square views; it clips only views
 * that turn on clipToOutline.
 */
package com.weltario.camera.fragment.camera;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/** 圆形裁剪（美颜子项图标、贴纸框） */
public class CircleOutlineProvider extends ViewOutlineProvider {
    @Override
    public final void getOutline(View view, Outline outline) {
        outline.setOval(0, 0, view.getWidth(), view.getHeight());
    }
}
