/*
 * Turns the user's beauty-slider moves into the value of the current beauty sub-item. Unlike the
 * adjust slider, the stored value and the label are both the raw progress: 70 stores 70.0 and
 * shows 70.
 */
package com.weltario.camera.fragment.camera;

import android.widget.SeekBar;

/** 美颜滑杆：写入当前子项的值并刷新预览 */
public class BeautySeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final BeautyCameraFragment fragment;

    public BeautySeekBarListener(BeautyCameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // updateBeautySeekbar sets the progress from code; only user moves change a value.
        if (!fromUser) return;
        BeautyCameraFragment.BeautyItem item = fragment.getCurrentBeautyItem();
        // With no current item, the move is dropped rather than stored under a missing key.
        if (item == null) return;
        fragment.beautyValues.put(item.key, (float) progress);
        fragment.tvSeekbarLabel.setText(String.valueOf(progress));
        // Only the selected row is rebound, so its value follows the slider without redrawing the
        // whole list.
        fragment.beautySubAdapter.notifyItemChanged(fragment.beautySubIndex);
        fragment.refreshPreview();
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
