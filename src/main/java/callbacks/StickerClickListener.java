/*
 * Forwards a tap on a sticker row to the adapter's listener, with the row's current position and
 * the item bound at construction. Unlike the other list listeners it leaves selectedPosition for
 * the listener to set.
 */
package callbacks;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.weltario.camera.fragment.camera.BeautyCameraFragment;

public class StickerClickListener implements View.OnClickListener {
    public final BeautyCameraFragment.StickerAdapter adapter;
    public final BeautyCameraFragment.StickerAdapter.StickerViewHolder holder;
    public final BeautyCameraFragment.StickerItem item;

    public StickerClickListener(BeautyCameraFragment.StickerAdapter adapter, BeautyCameraFragment.StickerAdapter.StickerViewHolder holder, BeautyCameraFragment.StickerItem item) {
        this.adapter = adapter;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        int pos = holder.getAdapterPosition();
        // Taps on a row that is no longer in the list are dropped.
        if (pos == RecyclerView.NO_POSITION) return;
        adapter.listener.onStickerSelected(pos, item);
    }
}
