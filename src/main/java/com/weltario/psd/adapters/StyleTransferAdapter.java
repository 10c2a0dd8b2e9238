/*
 * Lists style-transfer choices as rounded thumbnails with titles and marks one as selected. The
 * row count comes from bitmaps while titles come from items, both read at the same index, so items
 * needs at least as many entries as bitmaps. A tap, handled in StyleViewHolder, stores the row in
 * selectedPosition and writes that style's name into the AIStyleTransferFragment passed as the
 * listener. It then calls the fragment's applyStyle and rebinds every row, so only the new row
 * shows the highlight.
 */
package com.weltario.psd.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.weltario.camera.R;
import com.weltario.psd.fragment.AIStyleTransferFragment;

import java.util.List;

import callbacks.StyleSelectListener;
import data.StyleData;

public class StyleTransferAdapter extends RecyclerView.Adapter {
    public StyleSelectListener listener;
    /**
     * Starts at 0, so the first row is highlighted before any tap.
     */
    public int selectedPosition = 0;
    public Context context;
    public List<StyleData.StyleItem> items;
    public List<Bitmap> bitmaps;

    public StyleTransferAdapter(
            List<Bitmap> bitmaps, StyleSelectListener listener, Context context, List<StyleData.StyleItem> items) {
        this.listener = listener;
        this.bitmaps = bitmaps;
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent, int viewType) {

        return new StyleViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_style_transfer, parent, false));
    }

    @Override
    public final void onBindViewHolder(
            @NonNull RecyclerView.ViewHolder holder, int position) {
        StyleViewHolder styleHolder = (StyleViewHolder) holder;
        styleHolder.title.setText(items.get(position).title);
        styleHolder.title.setTextColor(ContextCompat.getColor(context, R.color.white));
        styleHolder.image.setImageBitmap(bitmaps.get(position));
        // For example, after a tap moves the selection from row 0 to row 2, the full rebind gives
        // row 2 the colorHighlight background and a visible indicator, while row 0 goes back to
        // black with its indicator gone.
        if (selectedPosition == position) {
            styleHolder.title.setTextColor(
                    ContextCompat.getColor(context, R.color.white));
            styleHolder.title.setBackgroundColor(
                    ContextCompat.getColor(context, R.color.colorHighlight));
            styleHolder.selectedIndicator.setVisibility(View.VISIBLE);
        } else {
            styleHolder.title.setTextColor(
                    ContextCompat.getColor(context, R.color.white));
            styleHolder.title.setBackgroundColor(
                    ContextCompat.getColor(context, R.color.black));
            styleHolder.selectedIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public final int getItemCount() {
        return bitmaps.size();
    }

    /**
     * An inner class, so its click handler can reach the adapter's listener, items and
     * notifyDataSetChanged.
     */
    public final class StyleViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView image;
        public View selectedIndicator; // Indicator view reference

        public TextView title;

        public StyleViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.riv_style_item);
            title = view.findViewById(R.id.tv_psd_item_title);
            selectedIndicator = view.findViewById(R.id.v_style_item_selected);
            // The handler is set once per holder, and getLayoutPosition is read at click time
            // because the holder is reused for different rows.
            view.setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Stored before the lookup below, so styleConfig names the tapped
                            // row.
                            outerAdapter().selectedPosition = getLayoutPosition();
                            AIStyleTransferFragment fragment = (AIStyleTransferFragment) listener;
                            fragment.styleConfig = items.get(selectedPosition).name;
                            fragment.applyStyle();
                            // Rebinding every row is what clears the highlight from the previously
                            // selected row.
                            notifyDataSetChanged();
                        }
                    });
        }

        final StyleTransferAdapter outerAdapter() {
            return StyleTransferAdapter.this;
        }
    }
}
