package com.weltario.camera.activity.tools;

import android.view.View;

import com.lxj.xpopup.core.BasePopupView;

/**
 * Click listener shared by several screens; the tag picks what a click does.
 */
public final class BackClickListener implements View.OnClickListener {
    public final Object owner;
    public final int tag;

    public BackClickListener(Object owner, int tag) {
        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public final void onClick(View view) {
        switch (tag) {
            case 2:
                // CleanActivity.CacheSizePopup's OK button closes its popup.
                ((BasePopupView) owner).dismiss();
                break;
            default:
                break;
        }
    }
}
