/*
 * Keeps the compressor's quality and its percent label in step with the bar on every move, but
 * recompresses only once, when the finger lifts, so one drag starts one compression instead of
 * many.
 */
package com.weltario.camera.activity.tools;

import android.widget.SeekBar;

/**
 * Quality bar of the compressor: quality = progress + 10; recompresses when the drag ends.
 */
public final class QualitySeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final CompressImageActivity activity;

    public QualitySeekBarListener(CompressImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The offset sets the floor: progress 0 gives quality 10, progress 70 gives 80.
        activity.quality = progress + 10;
        activity.qualityText.setText(activity.quality + "%");
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        activity.startCompress();
    }
}
