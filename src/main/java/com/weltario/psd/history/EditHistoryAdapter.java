package com.weltario.psd.history;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.graphics.drawable.a_2;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.mobad.host.R;
import com.weltario.camera.activity.tools.AdjustTabClickListener;

import java.util.List;
import java.util.Objects;

/**
 * Rows for EditHistoryManager.EditRecord entries. The list is kept by reference, so changes made
 * to it elsewhere reach the rows only after the adapter is notified.
 */
public class EditHistoryAdapter extends RecyclerView.Adapter {

    public List<EditHistoryManager.EditRecord> items;
    public OnItemClickListener listener;

    public interface OnItemClickListener {
    }

    public EditHistoryAdapter(List<EditHistoryManager.EditRecord> items, int currentIndex,
                              OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(a_2.b(parent, R.layout.item_edit_history, parent, false));
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        // position indexes the list directly, so it must stay below items.size().
        EditHistoryManager.EditRecord item = items.get(position);
        TextView titleView = itemHolder.titleView;
        Objects.requireNonNull(item);
        throw null;
    }

    @Override
    public final int getItemCount() {
        // The row count follows the list size; an empty list shows no rows.
        return items.size();
    }

    public final class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            ImageView iconView = itemView.findViewById(R.id.iv_item_edit_history_icon);
            titleView = itemView.findViewById(R.id.tv_item_edit_history_title);
            TextView detailView = itemView.findViewById(R.id.tv_item_edit_history_detail);
            TextView dateView = itemView.findViewById(R.id.tv_item_edit_history_date);

            // The click listener is installed once per holder, so rows that RecyclerView reuses
            // keep it without being bound again.
            itemView.setOnClickListener(new AdjustTabClickListener(this, 4));
        }
    }
}
