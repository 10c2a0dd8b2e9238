/*
 * Sets the holder's image background to a top-to-bottom gradient of the item's two colors when
 * run.
 */
package listeners;

import android.graphics.drawable.GradientDrawable;

import com.weltario.psd.adapters.BackgroundAdapter;

import data.BackgroundItem;

/**
 * Runs once the swatch is laid out and paints it with the item's gradient.
 */
public final class BackgroundPostTask implements Runnable {
    public final BackgroundAdapter adapter;
    public final BackgroundAdapter.ImageViewHolder holder;
    public final BackgroundItem item;

    public BackgroundPostTask(BackgroundAdapter adapter, BackgroundAdapter.ImageViewHolder holder, BackgroundItem item) {
        this.adapter = adapter;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public final void run() {
        // Makes a new drawable on each run; color is the top and endColor the bottom, the same
        // order used for the gradient built when a swatch is tapped.
        holder.image.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{item.color, item.endColor}));
    }
}
