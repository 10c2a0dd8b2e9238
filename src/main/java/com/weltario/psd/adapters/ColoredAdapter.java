/*
 * Shows brush icons in a row of square images. A tap stores the index, passes that item to
 * PolishColoredView.setColoredItems, then rebinds every row so only the tapped icon gets the
 * colored background. The items list is kept by reference, not copied, so changes the caller makes
 * to it show up at the next bind.
 */
package com.weltario.psd.adapters;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.weltario.psd.polish.PolishColoredView;

import java.util.List;

/**
 * The colored brushes. A tap hands the brush to the PolishColoredView it draws on.
 */
public class ColoredAdapter extends RecyclerView.Adapter<ColoredAdapter.ColoredHolder> {
    public List<ColoredItem> items;
    public PolishColoredView coloredView;
    /**
     * Starts at 0, so the first icon is highlighted even though coloredView hears nothing until a
     * tap.
     */
    public int selectedPosition = 0;

    public ColoredAdapter(List<ColoredItem> items, PolishColoredView coloredView) {
        this.items = items;
        this.coloredView = coloredView;
    }

    /**
     * COLOR_1 to COLOR_19 erase the overlay to show the photo beneath; SHADER paints a tiled
     * picture.
     */
    public enum COLORED {
        COLOR_1, COLOR_2, COLOR_3, COLOR_4, COLOR_5, COLOR_6, COLOR_7, COLOR_8, COLOR_9, COLOR_10,
        COLOR_11, COLOR_12, COLOR_13, COLOR_14, COLOR_15, COLOR_16, COLOR_17, COLOR_18, COLOR_19, SHADER
    }

    /**
     * resourceId is the brush's icon; for SHADER it is also the tiled picture.
     */
    public static class ColoredItem {
        public COLORED colored;
        public int resourceId;

        public ColoredItem(COLORED colored, int resourceId) {
            this.colored = colored;
            this.resourceId = resourceId;
        }
    }

    @NonNull
    @Override
    public final ColoredHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView image = new ImageView(parent.getContext());
        // 96 and the padding are raw pixels, so the icon's on-screen size changes with screen
        // density.
        image.setLayoutParams(new RecyclerView.LayoutParams(96, 96));
        image.setPadding(8, 8, 8, 8);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ColoredHolder(image);
    }

    @Override
    public final void onBindViewHolder(@NonNull ColoredHolder holder, int position) {
        holder.image.setImageResource(items.get(position).resourceId);
        // An opaque color marks the selected icon and all others stay transparent. This works only
        // because the click handler rebinds every row.
        holder.image.setBackgroundColor(position == selectedPosition ? 0xFFFF6B9D : Color.TRANSPARENT);
        holder.image.setOnClickListener(v -> {
            // Taken from the holder at tap time, since the position argument may be stale once the
            // holder is reused.
            selectedPosition = holder.getAdapterPosition();
            // The view gets the new brush before the list is redrawn.
            coloredView.setColoredItems(items.get(selectedPosition));
            notifyDataSetChanged();
        });
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    public static final class ColoredHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public ColoredHolder(ImageView image) {
            super(image);
            this.image = image;
        }
    }
}
