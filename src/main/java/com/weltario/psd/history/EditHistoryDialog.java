/*
 * Bottom sheet listing an EditHistoryManager's steps, scrolled to the current one. The manager is
 * passed in at construction and is only read when the view is created. At that point the sheet
 * builds an EditHistoryAdapter over the manager's own history list. Row clicks go to a
 * HistoryItemClickListener that holds this dialog. The callback field starts as
 * DefaultHistoryCallback.INSTANCE and is a public field the host can replace.
 */
package com.weltario.psd.history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.weltario.camera.R;

import callback.DefaultHistoryCallback;
import dialog.HistoryItemClickListener;

public class EditHistoryDialog extends BottomSheetDialogFragment {
    public EditHistoryManager manager;
    public EditHistoryDialog.Callback callback;

    public interface Callback {
        void onHistorySelected(int position);
    }

    // For the system's recreation of a shown sheet; the host hands the manager and callback back.
    public EditHistoryDialog() {
        // This leaves manager null, so a manager must be assigned before onViewCreated runs,
        // because that method reads it.
        this(null);
    }

    public EditHistoryDialog(EditHistoryManager manager) {
        super();
        this.manager = manager;
        // This default callback stays in place unless the host assigns another one.
        this.callback = DefaultHistoryCallback.INSTANCE;
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_edit_history, container, false);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = view.findViewById(R.id.rv_edit_history);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter shares manager.history itself, so steps recorded later appear once the
        // adapter is notified.
        recyclerView.setAdapter(new EditHistoryAdapter(manager.history, manager.currentIndex,
                new HistoryItemClickListener(this)));

        // Brings the current step into view when the sheet opens.
        recyclerView.scrollToPosition(manager.currentIndex);
    }

}
