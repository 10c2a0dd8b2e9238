package com.weltario.camera.fragment.camera;

import android.widget.SeekBar;

/** 美颜滑杆：写入当前子项的值并刷新预览 */
public class BeautySeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final BeautyCameraFragment f;

    public BeautySeekBarListener(BeautyCameraFragment f) {
        this.f = f;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // updateBeautySeekbar sets the progress from code; only user moves change a value.
        if (!fromUser) return;
        BeautyCameraFragment.BeautyItem item = f.getCurrentBeautyItem();
        if (item == null) return;
        f.beautyValues.put(item.key, (float) progress);
        f.tvSeekbarLabel.setText(String.valueOf(progress));
        f.beautySubAdapter.notifyItemChanged(f.beautySubIndex);
        f.refreshPreview();
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
