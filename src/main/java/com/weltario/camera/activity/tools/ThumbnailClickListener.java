/*
 * With tag 1 the owner is a thumbnail view holder: the tap reads the holder's current adapter
 * position, stores it as the outer adapter's selected position and redraws the whole list so both
 * the old and new highlight update. Other tags do nothing.
 */
package com.weltario.camera.activity.tools;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.weltario.psd.activities.BatchEditActivity;

/**
 * Click handler shared by several screens; tag says which one and what the click does.
 */
public final class ThumbnailClickListener implements View.OnClickListener {
    public final Object owner;
    public final int tag;

    public ThumbnailClickListener(Object owner, int tag) {
        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public final void onClick(View v) {
        switch (tag) {
            case 1: {
                // Batch edit: highlight the tapped thumbnail
                BatchEditActivity.ThumbnailAdapter.ThumbnailHolder holder = (BatchEditActivity.ThumbnailAdapter.ThumbnailHolder) owner;
                // Read at tap time, so it follows inserts and removals; NO_POSITION, while the
                // item is being removed or its layout is pending, means the tap is ignored.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    holder.outerAdapter().selectedPosition = position;
                    holder.outerAdapter().notifyDataSetChanged();
                }
                return;
            }
        }
    }
}
