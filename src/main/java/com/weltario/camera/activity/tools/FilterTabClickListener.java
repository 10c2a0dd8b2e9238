package com.weltario.camera.activity.tools;

import android.view.View;

import com.weltario.camera.R;

/**
 * Click handler shared by several screens; the tag picks the action.
 */
public final class FilterTabClickListener implements View.OnClickListener {
    public final Object owner;
    public final int tag;

    public FilterTabClickListener(Object owner, int tag) {
        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public final void onClick(View view) {
        switch (tag) {
            case 0: {
                // 样式页：颜色和位置；调整页：大小和透明度
                AddWatermarkEditActivity activity = (AddWatermarkEditActivity) owner;
                activity.findViewById(R.id.awe_style_panel).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.awe_adjust_panel).setVisibility(View.GONE);
                activity.findViewById(2131364628).setBackgroundColor(0x33FFFFFF);
                activity.findViewById(2131364627).setBackgroundColor(0);
                break;
            }
            default:
                break;
        }
    }
}
