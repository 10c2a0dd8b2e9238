/*
 * Finishes the owning activity when built with tag 0 and ignores every other tag. For tag 0 the
 * owner must be an Activity, or the click throws ClassCastException.
 */
package com.weltario.camera.activity.tools;

import android.app.Activity;
import android.view.View;

/**
 * Click handler shared by several screens; the tag picks the action.
 */
public final class CloseClickListener implements View.OnClickListener {
    public final Object owner;
    public final int tag;

    public CloseClickListener(Object owner, int tag) {
        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public final void onClick(View view) {
        switch (tag) {
            case 0:
                ((Activity) owner).finish();
                break;
            default:
                break;
        }
    }
}
