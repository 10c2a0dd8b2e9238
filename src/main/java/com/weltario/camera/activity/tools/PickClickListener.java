package com.weltario.camera.activity.tools;

import android.view.View;

/**
 * Click handler shared by several screens; the tag picks the action.
 */
public final class PickClickListener implements View.OnClickListener {
    public final Object owner;
    public final int tag;

    public PickClickListener(Object owner, int tag) {
        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public final void onClick(View view) {
        switch (tag) {
            case 0: {
                AddWatermarkEditActivity activity = (AddWatermarkEditActivity) owner;
                activity.colorIndex = 0;
                activity.highlightColor(view.getId());
                activity.renderPreview();
                break;
            }
            default:
                break;
        }
    }
}
