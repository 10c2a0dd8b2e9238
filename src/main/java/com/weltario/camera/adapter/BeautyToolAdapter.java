package com.weltario.camera.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.weltario.camera.R;

/**
 * Lists tool items; each row is inflated from item_meitu_tool1 without attaching it to the parent,
 * as RecyclerView requires.
 */
public  class BeautyToolAdapter extends RecyclerView.Adapter<BeautyToolAdapter.ToolItemViewHolder> {

    @NonNull
    @Override
    public final ToolItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = androidx.appcompat.graphics.drawable.a_2.b(parent, R.layout.item_meitu_tool1, parent, false);
        return new ToolItemViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(@NonNull ToolItemViewHolder holder, int position) {
        throw null;
    }

    @Override
    public final int getItemCount() {
        throw null;
    }

    public static final class ToolItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * The row layout is expected to hold views with the ids iv_tool_item and tv_tool_item.
         */
        public ToolItemViewHolder(View itemView) {
            super(itemView);
            ImageView imageView = itemView.findViewById(R.id.iv_tool_item);
            TextView textView = itemView.findViewById(R.id.tv_tool_item);

        }
    }


}
