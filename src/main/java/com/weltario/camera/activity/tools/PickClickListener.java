/*
 * Handles two taps by tag: 0 sets colour index 0 on the owning AddWatermarkEditActivity,
 * highlights the tapped swatch and re-renders the preview; 1 reopens the system gallery picker of
 * the owning BatchEditActivity. Other tags do nothing, and the owner must match the type its tag
 * expects.
 */
package com.weltario.camera.activity.tools;

import android.view.View;

import com.weltario.psd.activities.BatchEditActivity;

/**
 * Click handler shared by several screens; tag says which one and what the click does.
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
            case 1:
                // Batch edit: pick the photos again
                ((BatchEditActivity) owner).launchSystemGalleryPicker();
                return;
        }
    }
}
