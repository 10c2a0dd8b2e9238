/*
 * With tag 0, advances the owning AddWatermarkEditActivity's position index, shows that position's
 * name in a toast and re-renders the preview.
 */
package com.weltario.camera.activity.tools;

import android.view.View;
import android.widget.Toast;

/**
 * Steps the watermark position: 左上, 居中, 平铺, 右下, then round again.
 */
public final class PositionClickListener implements View.OnClickListener {
    /**
     * Same order as the positions of WatermarkRenderTask.draw: top left, centre, tiled, bottom
     * right.
     */
    public static final String[] NAMES = {"左上", "居中", "平铺", "右下"};
    public final Object owner;
    public final int tag;

    public PositionClickListener(Object owner, int tag) {
        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public final void onClick(View view) {
        switch (tag) {
            case 0: {
                AddWatermarkEditActivity activity = (AddWatermarkEditActivity) owner;
                // Modulo 4 wraps the index within NAMES: 3 steps back to 0.
                activity.positionIndex = (activity.positionIndex + 1) % 4;
                Toast.makeText(activity, "位置：" + NAMES[activity.positionIndex], Toast.LENGTH_SHORT).show();
                activity.renderPreview();
                break;
            }
            default:
                break;
        }
    }
}
