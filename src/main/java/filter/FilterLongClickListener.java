/*
 * Captures one row's position when it is made and, on long press, forwards that position to the
 * adapter listener's onDelete.
 */
package filter;

import android.view.View;

import com.weltario.psd.customfilter.CustomFilterAdapter;

/**
 * A long press on a row deletes that filter.
 */
public final class FilterLongClickListener implements View.OnLongClickListener {
    public final CustomFilterAdapter adapter;
    public final int position;

    public FilterLongClickListener(CustomFilterAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final boolean onLongClick(View v) {
        adapter.listener.onDelete(position);
        // Returning true marks the long press as handled, so Android does not also fire a click on
        // the same row.
        return true;
    }
}
