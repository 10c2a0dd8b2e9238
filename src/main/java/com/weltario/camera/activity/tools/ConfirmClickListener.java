/*
 * Confirm button handler: tag 0 makes the owning AddWatermarkEditActivity call
 * saveWatermark(true), tag 2 moves the owning BeautyCameraFragment to tab 2, and other tags do
 * nothing. The owner must be of the type its tag expects or the cast throws.
 */
package com.weltario.camera.activity.tools;

import android.view.View;

import com.weltario.camera.fragment.camera.BeautyCameraFragment;

/**
 * Click handler shared by several screens; the tag picks the action.
 */
public final class ConfirmClickListener implements View.OnClickListener {
    public final Object owner;
    public final int tag;

    public ConfirmClickListener(Object owner, int tag) {
        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public final void onClick(View view) {
        switch (tag) {
            case 0:
                ((AddWatermarkEditActivity) owner).saveWatermark(true);
                break;
            case 2:
                ((BeautyCameraFragment) owner).selectTab(2);
                break;
            default:
                break;
        }
    }
}
