/*
 * Each user move writes the selected item's value, replaces adjustConfig with a config built from
 * all adapter items and then calls applyFilters; the touch start and stop callbacks do nothing.
 */
package listeners;

import android.widget.SeekBar;

import com.weltario.psd.activities.BatchEditActivity;
import com.weltario.psd.adapters.AdjustAdapter;

/**
 * Maps the 0..100 bar onto the selected adjust item's range and re-renders the preview. Changes
 * made by code (onAdjustChanged sets the bar) are ignored.
 */
public final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    public final BatchEditActivity activity;

    public SeekBarChangeListener(BatchEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Also ignores moves made before the adapter exists.
        if (!fromUser || activity.adjustAdapter == null) return;
        AdjustAdapter.AdjustItem item = activity.adjustAdapter.getSelectedItem();
        // Linear mapping: with min -1, max 1 and progress 75, value is -1 + 0.75 * 2 = 0.5.
        item.value = item.min + progress / 100f * (item.max - item.min);
        // The config is rebuilt from every item on each move, before applyFilters runs.
        activity.adjustConfig = activity.adjustAdapter.buildConfig();
        activity.applyFilters();
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
