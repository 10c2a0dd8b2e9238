/*
 * Shows an array of BackgroundItem values as image tiles. onCreateViewHolder inflates
 * item_background into an ImageViewHolder, and onBindViewHolder styles each tile by the item's
 * type, either as a solid color or as a transparent tile passed to BackgroundPostTask. Each bind
 * also gives the tile a BackgroundClickListener holding this adapter, the item and its position.
 */
package com.weltario.psd.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.weltario.camera.R;

import data.BackgroundItem;
import listeners.BackgroundClickListener;
import listeners.BackgroundPostTask;

public class BackgroundAdapter extends RecyclerView.Adapter {
    public BackgroundItem[] items;
    public BackgroundSelectListener listener;

    public BackgroundAdapter(
            BackgroundItem[] items, BackgroundSelectListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent,
            int viewType) {
        View view =
                LayoutInflater
                        .from(parent.getContext())
                        .inflate(
                                R.layout.item_background,
                                parent,
                                false);
        return new ImageViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(
            @NonNull RecyclerView.ViewHolder holder,
            int position) {
        ImageViewHolder imageHolder =
                (ImageViewHolder) holder;
        BackgroundItem item = items[position];
        // Only types 0 and 1 are handled; for any other value the recycled view keeps the
        // background it had from its last bind.
        switch (item.type) {
            case 0:
                // solid color background
                imageHolder.image.setBackgroundColor(item.color);
                break;
            case 1:
                // image background, drawn once the view has been laid out
                imageHolder.image.setBackgroundColor(Color.TRANSPARENT);
                imageHolder
                        .image
                        .post(
                                new BackgroundPostTask(this, imageHolder, item));
                break;
        }
        // The listener is replaced on every bind, so the position it carries matches the item this
        // recycled view now shows.
        imageHolder
                .image
                .setOnClickListener(
                        new BackgroundClickListener(
                                this, item, position));
    }

    @Override
    public final int getItemCount() {
        return items.length;
    }

    public interface BackgroundSelectListener {
    }

    public static final class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public ImageViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_background_item);
        }
    }
}
