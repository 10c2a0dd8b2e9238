/*
 * Handles two taps by tag: 1 switches the owning BeautyCameraFragment to tab 3, and 2 finishes the
 * owning BatchEditActivity. Any other tag falls out of the switch and does nothing; an owner of
 * the wrong type throws ClassCastException on the tap.
 */
package com.weltario.camera.activity.tools;

import android.view.View;

import com.weltario.psd.activities.BatchEditActivity;
import com.weltario.camera.fragment.camera.BeautyCameraFragment;

/**
 * Click handler shared by several screens; tag says which one and what the click does.
 */
public final class ConfirmClickListener2 implements View.OnClickListener {
    public final Object owner;
    public final int tag;

    public ConfirmClickListener2(Object owner, int tag) {
        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public final void onClick(View v) {
        switch (tag) {
            case 1:
                ((BeautyCameraFragment) owner).selectTab(3);
                break;
            case 2:
                // Batch edit: back
                ((BatchEditActivity) owner).finish();
                return;
        }
    }
}
