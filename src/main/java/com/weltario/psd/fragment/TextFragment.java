/*
 * Dialog that inflates fragment_text, finds the edit field, and gives the field a reference back
 * to this fragment before asking for focus. editText and onCloseListener are public fields:
 * editText is null until onCreateView has run, and onCloseListener is never set here, so the host
 * must assign it.
 */
package com.weltario.psd.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.weltario.camera.R;
import com.weltario.psd.polish.PolishEditText;

/**
 * Text entry over the photo. Back in the edit field closes it through onCloseListener; the host
 * reads the typed text from editText.
 */
public class TextFragment extends DialogFragment {
    public OnCloseListener onCloseListener;
    public PolishEditText editText;

    public interface OnCloseListener {
        void onClose();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text, container, false);
        editText = view.findViewById(R.id.et_polish_text);
        // This back reference is how the edit field reaches onCloseListener when back is pressed.
        editText.setTextFragment(this);
        // Focus goes to the field at once, so typing starts without an extra tap.
        editText.requestFocus();
        return view;
    }
}
