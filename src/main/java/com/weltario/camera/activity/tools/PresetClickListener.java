/*
 * With tag 0, calls applyPreset(80, 1920) on the owning CompressImageActivity; other tags do
 * nothing. The owner must be a CompressImageActivity or the cast throws.
 */
package com.weltario.camera.activity.tools;

import android.view.View;

/**
 * Click handler shared by several screens; the tag picks the action.
 */
public final class PresetClickListener implements View.OnClickListener {
    public final Object owner;
    public final int tag;

    public PresetClickListener(Object owner, int tag) {
        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public final void onClick(View view) {
        switch (tag) {
            case 0:
                ((CompressImageActivity) owner).applyPreset(80, 1920);
                break;
            default:
                break;
        }
    }
}
