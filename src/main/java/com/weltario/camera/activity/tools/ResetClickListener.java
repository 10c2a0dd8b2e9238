/*
 * With tag 1, resets every beauty value of the owning BeautyCameraFragment, then refreshes the
 * sub-adapter's list, the seek bar and the preview, in that order, so each shows the cleared
 * values. Other tags do nothing.
 */
package com.weltario.camera.activity.tools;

import android.view.View;

import com.weltario.camera.fragment.camera.BeautyCameraFragment;

public final class ResetClickListener implements View.OnClickListener {
    public final Object owner;
    public final int tag;

    public ResetClickListener(Object owner, int tag) {
        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public final void onClick(View v) {
        switch (tag) {
            case 1: {
                // 所有美颜值归零
                BeautyCameraFragment fragment = (BeautyCameraFragment) owner;
                // Keys are kept; only their values become 0f.
                for (String key : fragment.beautyValues.keySet()) fragment.beautyValues.put(key, 0f);
                fragment.beautySubAdapter.notifyDataSetChanged();
                fragment.updateBeautySeekbar();
                fragment.refreshPreview();
                break;
            }
        }
    }
}
