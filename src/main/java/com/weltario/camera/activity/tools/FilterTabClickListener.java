/*
 * Dispatches three unrelated taps by tag to the object passed as owner. Tag 0 shows the style
 * panel of the AddWatermarkEditActivity, hides its adjust panel and marks the style tab while
 * clearing the adjust tab; tag 1 dismisses an XPopup BasePopupView; tag 2 switches the
 * BatchEditActivity to tab 0. Other tags do nothing, and an owner of the wrong type throws on the
 * cast.
 */
package com.weltario.camera.activity.tools;

import android.graphics.Color;
import android.view.View;

import com.lxj.xpopup.core.BasePopupView;
import com.weltario.psd.activities.BatchEditActivity;
import com.weltario.camera.R;

/**
 * Click handler shared by several screens; tag says which one and what the click does.
 */
public final class FilterTabClickListener implements View.OnClickListener {
    public final Object owner;
    public final int tag;

    public FilterTabClickListener(Object owner, int tag) {
        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public final void onClick(View v) {
        switch (tag) {
            case 0: {
                // 样式页：颜色和位置；调整页：大小和透明度
                AddWatermarkEditActivity activity = (AddWatermarkEditActivity) owner;
                activity.findViewById(R.id.awe_style_panel).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.awe_adjust_panel).setVisibility(View.GONE);
                // 0x33FFFFFF is white with alpha 0x33, about 20% opaque, marking the selected tab.
                activity.findViewById(R.id.awe_tab_style).setBackgroundColor(0x33FFFFFF);
                activity.findViewById(R.id.awe_tab_adjust).setBackgroundColor(Color.TRANSPARENT);
                break;
            }
            case 1:
                // UninstallConfirmActivity.CacheCleanedPopup's close button closes its popup.
                ((BasePopupView) owner).dismiss();
                return;
            case 2:
                // Batch edit: filter tab
                ((BatchEditActivity) owner).switchTab(0);
                return;
        }
    }
}
