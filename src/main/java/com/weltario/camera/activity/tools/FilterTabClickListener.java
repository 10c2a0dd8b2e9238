package com.weltario.camera.activity.tools;

import android.view.View;

import com.lxj.xpopup.core.BasePopupView;
import com.weltario.psd.activities.BatchEditActivity;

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
