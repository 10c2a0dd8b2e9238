/*
 * Handles a tap on one adjust row. It moves the adapter's selected position to the tapped row,
 * rebinds the old and new rows so only the highlight moves, then tells the adapter's listener.
 */
package callbacks;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.weltario.camera.fragment.camera.BeautyCameraFragment;

public class AdjustClickListener implements View.OnClickListener {
    public final BeautyCameraFragment.AdjustAdapter adapter;
    public final BeautyCameraFragment.AdjustAdapter.AdjustViewHolder holder;

    public AdjustClickListener(BeautyCameraFragment.AdjustAdapter adapter, BeautyCameraFragment.AdjustAdapter.AdjustViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        int pos = holder.getAdapterPosition();
        // A holder that was removed or is not yet laid out reports NO_POSITION; the tap is dropped
        // rather than selecting -1.
        if (pos == RecyclerView.NO_POSITION) return;
        int old = adapter.selectedPosition;
        adapter.selectedPosition = pos;
        adapter.notifyItemChanged(old);
        adapter.notifyItemChanged(pos);
        adapter.listener.onAdjustSelected(pos);
    }
}
