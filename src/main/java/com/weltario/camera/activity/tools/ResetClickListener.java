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
                BeautyCameraFragment f = (BeautyCameraFragment) owner;
                for (String key : f.beautyValues.keySet()) f.beautyValues.put(key, 0f);
                f.beautySubAdapter.notifyDataSetChanged();
                f.updateBeautySeekbar();
                f.refreshPreview();
                break;
            }
        }
    }
}
