/*
 * The tag selects both the action and the owner type. Tag 3 moves the camera fragment to tab 0,
 * tag 0 finishes an activity, and tag 2 dismisses a popup. Any other tag is ignored.
 */
package com.weltario.camera.activity.tools;

import android.app.Activity;
import android.view.View;

import com.lxj.xpopup.core.BasePopupView;
import com.weltario.camera.fragment.camera.BeautyCameraFragment;

/** Click listener shared by several screens; the tag tells which action runs for which owner. */
public final class BackClickListener implements View.OnClickListener {
    public final int tag;
    public final Object owner;

    public BackClickListener(Object owner, int tag) {
        this.tag = tag;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (tag) {
            case 3:
                ((BeautyCameraFragment) owner).selectTab(0);
                break;
            case 0:
                ((Activity) owner).finish();
                return;
            case 2:
                // CleanActivity.CacheSizePopup's OK button closes its popup.
                ((BasePopupView) owner).dismiss();
                return;
        }
    }
}
