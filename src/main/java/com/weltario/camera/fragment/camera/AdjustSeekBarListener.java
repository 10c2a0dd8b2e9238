/*
 * Writes the user's adjust-slider moves into the fragment's value map under the selected item's
 * key, then updates the label, that item's row and the preview.
 */
package com.weltario.camera.fragment.camera;

import android.widget.SeekBar;

/** 调整滑杆：0-100，50 为不调整，标签显示 值-50 */
public class AdjustSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final BeautyCameraFragment fragment;

    public AdjustSeekBarListener(BeautyCameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Moves set from code are ignored, and so is any index outside adjustItems, which keeps
        // get() from throwing while nothing is selected.
        if (!fromUser || fragment.adjustIndex < 0 || fragment.adjustIndex >= fragment.adjustItems.size()) return;
        fragment.adjustValues.put(fragment.adjustItems.get(fragment.adjustIndex).key, (float) progress);
        // The stored value stays raw and only the label is shifted: progress 30 stores 30.0 and
        // shows -20.
        fragment.tvAdjustSeekbarLabel.setText(String.valueOf(progress - 50));
        fragment.adjustAdapter.notifyItemChanged(fragment.adjustIndex);
        fragment.refreshPreview();
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
