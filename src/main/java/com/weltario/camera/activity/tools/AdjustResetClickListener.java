/*
 * Resets the camera fragment's adjustments when built with tag 3. Other tags do nothing.
 */
package com.weltario.camera.activity.tools;

import android.view.View;

import com.weltario.camera.fragment.camera.BeautyCameraFragment;

public final class AdjustResetClickListener implements View.OnClickListener {
    public final Object owner;
    public final int tag;

    public AdjustResetClickListener(Object owner, int tag) {
        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public final void onClick(View v) {
        switch (tag) {
            case 3: {
                // 所有调整值回到 50（不调整）
                BeautyCameraFragment fragment = (BeautyCameraFragment) owner;
                // Only values are replaced, so every existing key stays and just gets 50.
                for (String key : fragment.adjustValues.keySet()) fragment.adjustValues.put(key, 50f);
                // The list, the seek bar and the preview are refreshed in that order so each shows
                // the reset values.
                fragment.adjustAdapter.notifyDataSetChanged();
                fragment.updateAdjustSeekbar();
                fragment.refreshPreview();
                break;
            }
        }
    }
}
