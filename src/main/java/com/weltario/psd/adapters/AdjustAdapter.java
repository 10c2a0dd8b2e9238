/*
 * Lists six adjustment parameters as tappable text labels, each with a range, a neutral value and
 * a current value. A tap stores the tapped index, rebinds every row so only that label takes the
 * accent color, and hands the tapped item to the listener. Since value is a public field, whoever
 * holds an item can change it, and buildConfig later reads every item's value to build one rule
 * string.
 */
package com.weltario.psd.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.weltario.camera.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import callbacks.AdjustChangeListener;

/**
 * The adjust parameters. A tap selects one and reports it; buildConfig turns every parameter that
 * left its neutral value into an "@adjust" rule.
 */
public class AdjustAdapter extends RecyclerView.Adapter<AdjustAdapter.AdjustHolder> {
    public Context context;
    public AdjustChangeListener listener;
    /**
     * Starts at 0, so the first row is highlighted and getSelectedItem returns it before any tap.
     */
    public int selectedPosition = 0;
    /**
     * Arrays.asList gives a fixed-size list, so add or remove would throw. The suffix " 1" adds a
     * second argument after the value for the last three operations.
     */
    public List<AdjustItem> items = Arrays.asList(
            new AdjustItem("亮度", "brightness", "", -0.5f, 0.5f, 0f),
            new AdjustItem("对比度", "contrast", "", 0.5f, 1.5f, 1f),
            new AdjustItem("饱和度", "saturation", "", 0f, 2f, 1f),
            new AdjustItem("色温", "whitebalance", " 1", -0.5f, 0.5f, 0f),
            new AdjustItem("色调", "hue", " 1", -0.5f, 0.5f, 0f),
            new AdjustItem("锐化", "sharpen", " 1", 0f, 1f, 0f));

    public AdjustAdapter(Context context, AdjustChangeListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static final class AdjustItem {
        public String name, op, suffix;
        /**
         * value starts at neutral. Nothing in this class clamps it to min..max.
         */
        public float min, max, value, neutral;

        public AdjustItem(String name, String op, String suffix, float min, float max, float neutral) {
            this.name = name;
            this.op = op;
            this.suffix = suffix;
            this.min = min;
            this.max = max;
            this.neutral = neutral;
            this.value = neutral;
        }
    }

    public final AdjustItem getSelectedItem() {
        return items.get(selectedPosition);
    }

    public final String buildConfig() {
        StringBuilder sb = new StringBuilder();
        for (AdjustItem item : items) {
            // Values within 0.005 of neutral are dropped, so small drift adds no rule. For
            // example, contrast 1.003 is skipped. When every item is neutral the result is "".
            if (Math.abs(item.value - item.neutral) < 0.005f) continue;
            // The separator goes only between rules, so the string never starts or ends with a
            // space.
            if (sb.length() > 0) sb.append(" ");
            // Locale.US keeps the decimal point as "." on any device locale. For example,
            // saturation 1.5 and whitebalance 0.2 give "@adjust saturation 1.50 @adjust
            // whitebalance 0.20 1".
            sb.append("@adjust ").append(item.op).append(" ")
                    .append(String.format(Locale.US, "%.2f", item.value)).append(item.suffix);
        }
        return sb.toString();
    }

    @NonNull
    @Override
    public final AdjustHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView text = new TextView(parent.getContext());
        text.setGravity(Gravity.CENTER);
        text.setPadding(24, 16, 24, 16);
        return new AdjustHolder(text);
    }

    @Override
    public final void onBindViewHolder(@NonNull AdjustHolder holder, int position) {
        holder.text.setText(items.get(position).name);
        holder.text.setTextColor(position == selectedPosition
                ? ContextCompat.getColor(context, R.color.colorAccent)
                : ContextCompat.getColor(context, R.color.white));
        holder.text.setOnClickListener(v -> {
            // The position is read when the tap happens, not taken from the bind-time argument,
            // because a recycled holder can later show another row.
            selectedPosition = holder.getAdapterPosition();
            // Rebinding every row is what clears the highlight from the previously selected label.
            notifyDataSetChanged();
            listener.onAdjustChanged(items.get(selectedPosition));
        });
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    public static final class AdjustHolder extends RecyclerView.ViewHolder {
        public TextView text;

        public AdjustHolder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
