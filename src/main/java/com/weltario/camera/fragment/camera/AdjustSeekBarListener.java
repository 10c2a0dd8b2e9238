package com.weltario.camera.fragment.camera;

import android.widget.SeekBar;

/** 调整滑杆：0-100，50 为不调整，标签显示 值-50 */
public class AdjustSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final BeautyCameraFragment f;

    public AdjustSeekBarListener(BeautyCameraFragment f) {
        this.f = f;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser || f.adjustIndex < 0 || f.adjustIndex >= f.adjustItems.size()) return;
        f.adjustValues.put(f.adjustItems.get(f.adjustIndex).key, (float) progress);
        f.tvAdjustSeekbarLabel.setText(String.valueOf(progress - 50));
        f.adjustAdapter.notifyItemChanged(f.adjustIndex);
        f.refreshPreview();
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
