/*
 * Shows edit-history records as RecyclerView rows. Each row holds the step's type name, its detail
 * text, its time of day and its snapshot image. The adapter keeps the list it is given and reads
 * it by position on every bind, so rows reflect the list as it is when the view refreshes. Row
 * clicks go to an AdjustTabClickListener built from the row's holder.
 */
package com.weltario.psd.history;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.weltario.camera.R;
import com.weltario.camera.activity.tools.AdjustTabClickListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class EditHistoryAdapter extends RecyclerView.Adapter {

    /**
     * This is the caller's list object itself, not a copy; binding and the item count both read it
     * directly.
     */
    public List<EditHistoryManager.EditRecord> items;
    public OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public EditHistoryAdapter(List<EditHistoryManager.EditRecord> items, int currentIndex,
                              OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_history, parent, false));
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        // A list changed without notifying the adapter can show stale rows or go out of range
        // here.
        EditHistoryManager.EditRecord item = items.get(position);
        // A null entry fails here with a NullPointerException instead of later inside a setText
        // call.
        Objects.requireNonNull(item);
        // Shows the enum constant's name exactly as declared, e.g. HSL or AI_BEAUTY.
        itemHolder.titleView.setText(item.type.name());
        itemHolder.detailView.setText(item.detail);
        // Formats the millisecond timestamp as a 24-hour clock time in the default locale, e.g.
        // 14:05:09. The date is dropped, and a new formatter is built on each bind.
        itemHolder.dateView.setText(new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(item.time)));
        itemHolder.iconView.setImageBitmap(item.snapshot);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    public final class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView iconView;
        public TextView detailView, dateView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_item_edit_history_icon);
            titleView = itemView.findViewById(R.id.tv_item_edit_history_title);
            detailView = itemView.findViewById(R.id.tv_item_edit_history_detail);
            dateView = itemView.findViewById(R.id.tv_item_edit_history_date);

            // The listener receives this holder and the number 4; what it does with them is
            // defined in AdjustTabClickListener.
            itemView.setOnClickListener(new AdjustTabClickListener(this, 4));
        }

        /**
         * Lets code that holds only the holder reach the adapter that created it.
         */
        public final EditHistoryAdapter outerAdapter() {
            return EditHistoryAdapter.this;
        }
    }
}
