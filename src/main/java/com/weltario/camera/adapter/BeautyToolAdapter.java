/*
 * Backs a RecyclerView of tools, each row an icon and a label that starts that tool's Intent when
 * tapped. onCreateViewHolder inflates a row and its holder finds the two views once.
 * onBindViewHolder fills them from the item at that position, and getItemCount reads the size of
 * the same items list, which is kept as passed in, not copied.
 */
package com.weltario.camera.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.weltario.camera.R;

import java.util.List;

public  class BeautyToolAdapter extends RecyclerView.Adapter<BeautyToolAdapter.ToolItemViewHolder> {
    public List<ToolItem> items;

    public BeautyToolAdapter(List<ToolItem> items) {
        this.items = items;
    }

    /**
     * One tool: its icon, its name and the screen a tap opens.
     */
    public static final class ToolItem {
        public int icon;
        public String name;
        public Intent target;

        public ToolItem(int icon, String name, Intent target) {
            this.icon = icon;
            this.name = name;
            this.target = target;
        }
    }

    @NonNull
    @Override
    public final ToolItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // False for attachToRoot because RecyclerView attaches rows itself; parent still supplies
        // the layout params for the row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_meitu_tool1, parent, false);
        return new ToolItemViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(@NonNull ToolItemViewHolder holder, int position) {
        ToolItem item = items.get(position);
        holder.imageView.setImageResource(item.icon);
        holder.textView.setText(item.name);
        // Set again on every bind, so a recycled row starts the Intent of the item it shows now,
        // not one it held earlier.
        holder.itemView.setOnClickListener(v -> v.getContext().startActivity(item.target));
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    public static final class ToolItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView textView;

        public ToolItemViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_tool_item);
            textView = itemView.findViewById(R.id.tv_tool_item);

        }
    }


}
