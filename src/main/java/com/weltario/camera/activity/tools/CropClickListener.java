/*
 * Handles two taps by tag: 0 sets colour index 1 on the owning AddWatermarkEditActivity,
 * highlights the tapped swatch by its view id and re-renders the preview; 5 dismisses the owning
 * CustomFilterDialog. Other tags do nothing.
 */
package com.weltario.camera.activity.tools;

import android.view.View;

import com.weltario.psd.customfilter.CustomFilterDialog;

/**
 * Click handler shared by several screens; tag says which one and what the click does.
 */
public final class CropClickListener implements View.OnClickListener {
    public final Object owner;
    public final int tag;

    public CropClickListener(Object owner, int tag) {
        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public final void onClick(View view) {
        switch (tag) {
            case 0: {
                AddWatermarkEditActivity activity = (AddWatermarkEditActivity) owner;
                // Set before renderPreview is called, so the render is started after the new index
                // is in place.
                activity.colorIndex = 1;
                activity.highlightColor(view.getId());
                activity.renderPreview();
                break;
            }
            case 5:
                // Custom filter sheet: the title closes it
                ((CustomFilterDialog) owner).dismiss();
                return;
        }
    }
}
