/*
 * Builds each row in code as a vertical layout: a 120-pixel thumbnail with a white name under it.
 * thumbs and items are matched by index. A tap stores the index, rebinds every row so only the
 * tapped one has the accent background, and passes that filter's config string to the listener.
 */
package com.weltario.psd.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.weltario.camera.R;

import java.util.List;

import callbacks.FilterSelectionListener;
import filters.FilterCatalog;

/**
 * One row per filter: its thumbnail over its name. thumbs and items are parallel lists. A tap
 * highlights the row and hands the filter's config to the listener.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder> {
    /**
     * thumbs.get(i) must be the picture for items.get(i). Nothing here checks that the two lists
     * line up.
     */
    public List<Bitmap> thumbs;
    public FilterSelectionListener listener;
    public Context context;
    public List<FilterCatalog.FilterItem> items;
    public int selectedPosition = 0;

    public FilterAdapter(List<Bitmap> thumbs, FilterSelectionListener listener, Context context, List<FilterCatalog.FilterItem> items) {
        this.thumbs = thumbs;
        this.listener = listener;
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public final FilterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        row.setGravity(Gravity.CENTER_HORIZONTAL);
        row.setPadding(4, 4, 4, 4);
        ImageView image = new ImageView(parent.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // 120 is raw pixels, not density-independent units.
        row.addView(image, new LinearLayout.LayoutParams(120, 120));
        TextView name = new TextView(parent.getContext());
        name.setTextColor(Color.WHITE);
        name.setGravity(Gravity.CENTER);
        row.addView(name);
        return new FilterHolder(row, image, name);
    }

    @Override
    public final void onBindViewHolder(@NonNull FilterHolder holder, int position) {
        // The adapter only shows these bitmaps. It neither copies nor recycles them.
        holder.image.setImageBitmap(thumbs.get(position));
        holder.name.setText(items.get(position).name);
        holder.itemView.setBackgroundColor(position == selectedPosition
                ? ContextCompat.getColor(context, R.color.colorAccent) : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(v -> {
            // Read at tap time, because the holder may have been rebound to another row since it
            // was bound.
            selectedPosition = holder.getAdapterPosition();
            notifyDataSetChanged();
            // Only the config string reaches the listener, not the name. For a filter with no
            // rules it is "".
            listener.onFilterSelected(items.get(selectedPosition).config);
        });
    }

    @Override
    public final int getItemCount() {
        // Only the shorter list's length is shown. For example, 12 items with 10 thumbnails shows
        // 10 rows and never asks for thumbs.get(10).
        return Math.min(thumbs.size(), items.size());
    }

    public static final class FilterHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView name;

        public FilterHolder(LinearLayout row, ImageView image, TextView name) {
            super(row);
            this.image = image;
            this.name = name;
        }
    }
}
