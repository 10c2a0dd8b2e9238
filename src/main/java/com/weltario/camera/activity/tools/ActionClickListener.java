/*
 * Dispatches on tag and casts owner to the type that tag implies. Tag 3 shows the camera
 * fragment's tab 1, tag 0 saves the watermark with false, and tag 2 dismisses a popup. Any other
 * tag does nothing.
 */
package com.weltario.camera.activity.tools;

import android.view.View;

import com.lxj.xpopup.core.BasePopupView;
import com.weltario.camera.fragment.camera.BeautyCameraFragment;

/**
 * Click listener shared by several screens; the tag picks what a click does.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final Object owner;
    public final int tag;

    public ActionClickListener(Object owner, int tag) {
        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public final void onClick(View view) {
        switch (tag) {
            // The owner passed with each tag must be that case's type, or the cast throws
            // ClassCastException when clicked.
            case 3:
                ((BeautyCameraFragment) owner).selectTab(1);
                break;
            case 0:
                ((AddWatermarkEditActivity) owner).saveWatermark(false);
                break;
            case 2:
                // CleanActivity.RemoveAdPopup's button closes its popup.
                ((BasePopupView) owner).dismiss();
                break;
            default:
                break;
        }
    }
}
