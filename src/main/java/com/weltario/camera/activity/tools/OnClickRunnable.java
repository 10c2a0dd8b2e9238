package com.weltario.camera.activity.tools;

import android.view.View;

import com.weltario.camera.fragment.camera.BeautyCameraFragment;

public final class OnClickRunnable implements View.OnClickListener {
    public final Object owner;
    public final int tag;

    public OnClickRunnable(Object owner, int tag) {
        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public final void onClick(View v) {
        switch (tag) {
            case 3: {
                // 所有调整值回到 50（不调整）
                BeautyCameraFragment f = (BeautyCameraFragment) owner;
                for (String key : f.adjustValues.keySet()) f.adjustValues.put(key, 50f);
                f.adjustAdapter.notifyDataSetChanged();
                f.updateAdjustSeekbar();
                f.refreshPreview();
                break;
            }
        }
    }
}
