/*
 * Maps the checked radio button to the compressor's longest side and then calls startCompress
 * right away. Any id other than the three size buttons falls through to 0, so the else branch
 * covers the original-size option and any unknown id.
 */
package com.weltario.camera.activity.tools;

import android.widget.RadioGroup;

import com.weltario.camera.R;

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
        if (checkedId == R.id.compress_size_1920) {
            activity.maxSide = 1920;
        } else if (checkedId == R.id.compress_size_1280) {
            activity.maxSide = 1280;
        } else if (checkedId == R.id.compress_size_720) {
            activity.maxSide = 720;
        } else {
            activity.maxSide = 0;
        }
        activity.startCompress();
    }
}
