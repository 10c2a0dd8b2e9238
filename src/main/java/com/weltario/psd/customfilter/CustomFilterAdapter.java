/*
 * Shows saved CustomFilter entries in a list by name. Each row is wired to three listeners that
 * receive this adapter and the row's position: DressClickListener on the action icon,
 * ColorClickListener on the row and FilterLongClickListener for long presses. The
 * FilterActionListener given to the constructor supplies onApply and onDelete by position.
 */
package com.weltario.psd.customfilter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.weltario.camera.R;
import com.weltario.camera.activity.tools.ColorClickListener;
import com.weltario.camera.activity.tools.DressClickListener;

import java.util.List;

import filter.CustomFilter;
import filter.FilterLongClickListener;

public class CustomFilterAdapter extends RecyclerView.Adapter {
    public List<CustomFilter> filters;
    public FilterActionListener listener;

    /**
     * The list is taken raw, but onBindViewHolder reads each element as a CustomFilter, so it must
     * hold only CustomFilter objects.
     */
    public CustomFilterAdapter(List filters, FilterActionListener filterActionListener) {
        this.filters = filters;
        this.listener = filterActionListener;
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_custom_filter, parent, false);
        return new FilterViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FilterViewHolder filterViewHolder = (FilterViewHolder) holder;
        CustomFilter filter = filters.get(position);
        filterViewHolder.title.setText(filter.name);

        // Positions are fixed into the listeners at bind time, so after an entry is removed the
        // adapter must be notified to rebind and hand out updated positions.
        filterViewHolder.icon.setOnClickListener(new DressClickListener(this, position, 1));
        filterViewHolder.itemView.setOnClickListener(new ColorClickListener(this, position, 1));
        filterViewHolder.itemView.setOnLongClickListener(new FilterLongClickListener(this, position));
    }

    @Override
    public final int getItemCount() {
        return filters.size();
    }

    public interface FilterActionListener {
        /**
         * Positions passed here index the filters list as it stood at the last bind.
         */
        void onApply(int position);

        void onDelete(int position);
    }

    public final class FilterViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;

        public TextView title;

        public FilterViewHolder(View itemView) {
            super(itemView);
            ImageView imageView = itemView.findViewById(R.id.iv_custom_filter_preview);
            title = itemView.findViewById(R.id.tv_psd_item_title);
            icon = itemView.findViewById(R.id.iv_custom_filter_action);
        }
    }
}
