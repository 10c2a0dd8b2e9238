package com.weltario.camera.activity.tools;

import android.widget.RadioGroup;

/**
 * Longest-side choice of the compressor (1920, 1280, 720 or 0 = original), then recompresses.
 */
public final class MaxSizeCheckedListener implements RadioGroup.OnCheckedChangeListener {
    public final CompressImageActivity activity;

    public MaxSizeCheckedListener(CompressImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == 2131361886) {
            activity.maxSide = 1920;
        } else if (checkedId == 2131361885) {
            activity.maxSide = 1280;
        } else if (checkedId == 2131361887) {
            activity.maxSide = 720;
        } else {
            activity.maxSide = 0;
        }
        activity.startCompress();
    }
}
