/*
 * A bottom sheet that loads the saved custom filters and lets the user pick or delete one.
 * onCreateView inflates dialog_custom_filter. onViewCreated then reads the list as JSON from the
 * custom_filters preferences, shows it in a three-column grid or shows the empty message instead,
 * and builds the adapter's callbacks. Picking a filter passes it to the FilterDialogListener and
 * closes the sheet, and deleting one rewrites the stored list.
 */
package com.weltario.psd.customfilter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.weltario.camera.R;
import com.weltario.camera.activity.tools.CropClickListener;

import java.util.ArrayList;
import java.util.List;

import filter.CustomFilter;

public class CustomFilterDialog extends BottomSheetDialogFragment {
    public static final int DEFAULT_MODE = 0;
    public FilterDialogListener listener;
    // For the system's recreation of a shown sheet; the host hands the listener back.
    public CustomFilterDialog() {
    }

    public CustomFilterDialog(FilterDialogListener dialogListener) {
        listener = dialogListener;
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView title = view.findViewById(R.id.tv_custom_filter_title);
        RecyclerView rv = view.findViewById(R.id.rv_custom_filter);
        TextView emptyTextView = view.findViewById(R.id.tv_custom_filter_empty);
        rv.setLayoutManager(new GridLayoutManager(getContext(), 3));
        SharedPreferences prefs = getContext().getSharedPreferences("custom_filters", Context.MODE_PRIVATE);
        String loadedJson = prefs.getString("filters", null);
        // A missing key yields an empty list; otherwise Gson rebuilds the list using the type from
        // FilterListTypeToken.
        List<CustomFilter> filters = loadedJson == null ? new ArrayList<>() : new Gson().fromJson(loadedJson, new FilterListTypeToken().getType());
        if (filters.isEmpty()) {
            emptyTextView.setVisibility(View.VISIBLE);
            rv.setVisibility(View.GONE);
        } else {
            emptyTextView.setVisibility(View.GONE);
            rv.setVisibility(View.VISIBLE);
        }
        // A one-element array lets the callback below refer to the adapter, which does not exist
        // yet when the callback is created.
        CustomFilterAdapter[] adapterHolder = new CustomFilterAdapter[1];
        CustomFilterAdapter adapter = new CustomFilterAdapter(filters, new CustomFilterAdapter.FilterActionListener() {
            @Override
            public void onApply(int position) {
                listener.onCustomFilterSelected(filters.get(position));
                dismiss();
            }

            @Override
            public void onDelete(int position) {
                // filters is the same list the adapter holds, so removing from it here also
                // shrinks the grid once the adapter is notified.
                filters.remove(position);
                // The whole remaining list is serialized back under the same key; apply writes it
                // without blocking this call.
                prefs.edit().putString("filters", new Gson().toJson(filters)).apply();
                adapterHolder[0].notifyDataSetChanged();
                // Only the empty case is handled here, since the grid was already visible whenever
                // a delete could happen.
                if (filters.isEmpty()) {
                    emptyTextView.setVisibility(View.VISIBLE);
                    rv.setVisibility(View.GONE);
                }
            }
        });
        adapterHolder[0] = adapter;
        rv.setAdapter(adapter);
        title.setOnClickListener(new CropClickListener(this, 5));
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_custom_filter, container, false);
    }

    public interface FilterDialogListener {
        void onCustomFilterSelected(CustomFilter filter);
    }
}
