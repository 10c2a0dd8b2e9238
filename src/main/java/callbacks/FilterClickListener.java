/*
 * Handles a tap on a filter row. It moves the adapter's selected position to the tapped row,
 * rebinds the old and new rows so the highlight moves, then passes the position to the adapter's
 * listener.
 */
package callbacks;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.weltario.camera.fragment.camera.BeautyCameraFragment;

public class FilterClickListener implements View.OnClickListener {
    public final BeautyCameraFragment.FilterAdapter adapter;
    public final BeautyCameraFragment.FilterAdapter.FilterViewHolder holder;

    public FilterClickListener(BeautyCameraFragment.FilterAdapter adapter, BeautyCameraFragment.FilterAdapter.FilterViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        int pos = holder.getAdapterPosition();
        // Rows that are being removed or are not yet laid out report NO_POSITION, and such taps
        // are ignored.
        if (pos == RecyclerView.NO_POSITION) return;
        int old = adapter.selectedPosition;
        adapter.selectedPosition = pos;
        adapter.notifyItemChanged(old);
        adapter.notifyItemChanged(pos);
        adapter.listener.onFilterSelected(pos);
    }
}
