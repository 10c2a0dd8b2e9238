/*
 * One click handler whose tag picks both the owner's type and the action. Tag 0 switches the
 * watermark editor to its adjust panel, tag 1 dismisses a popup, tag 2 opens the batch editor's
 * tab 1, and tag 4 reports an edit-history row's position. Any other tag does nothing.
 */
package com.weltario.camera.activity.tools;

import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.core.BasePopupView;
import com.weltario.psd.activities.BatchEditActivity;
import com.weltario.psd.history.EditHistoryAdapter;
import com.weltario.camera.R;

/**
 * Click handler shared by several screens; tag says which one and what the click does.
 */
public final class AdjustTabClickListener implements View.OnClickListener {
    public final Object owner;
    public final int tag;

    public AdjustTabClickListener(Object owner, int tag) {
        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public final void onClick(View v) {
        switch (tag) {
            case 0: {
                // 样式页：颜色和位置；调整页：大小和透明度
                AddWatermarkEditActivity activity = (AddWatermarkEditActivity) owner;
                // The style panel is hidden and the highlight moves to the adjust tab, whose
                // background is white at alpha 0x33 (about 20%).
                activity.findViewById(R.id.awe_style_panel).setVisibility(View.GONE);
                activity.findViewById(R.id.awe_adjust_panel).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.awe_tab_style).setBackgroundColor(Color.TRANSPARENT);
                activity.findViewById(R.id.awe_tab_adjust).setBackgroundColor(0x33FFFFFF);
                break;
            }
            case 1:
                // UninstallConfirmActivity.RemoveAdPopup's close button closes its popup.
                ((BasePopupView) owner).dismiss();
                return;
            case 2:
                // Batch edit: adjust tab
                ((BatchEditActivity) owner).switchTab(1);
                return;
            case 4: {
                // Edit history row: hands its position to the adapter's listener
                EditHistoryAdapter.ItemViewHolder holder = (EditHistoryAdapter.ItemViewHolder) owner;
                int position = holder.getAdapterPosition();
                // A row that is being removed or is not yet laid out has NO_POSITION, and its
                // click is ignored.
                if (position != RecyclerView.NO_POSITION) {
                    // outerAdapter reaches the adapter holding this row, and that adapter's
                    // listener receives the position.
                    holder.outerAdapter().listener.onItemClick(position);
                }
                return;
            }
        }
    }
}
