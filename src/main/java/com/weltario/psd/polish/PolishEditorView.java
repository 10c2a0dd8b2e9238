/*
 * Keeps the last bitmap passed to setImageSource in source, displays it, and reports it to the
 * hosting activity.
 */
package com.weltario.psd.polish;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.weltario.psd.activities.PolishEditorActivity;

/**
 * Shows the photo being edited and keeps it as the editor's current bitmap; the editor hears of
 * each new one.
 */
public class PolishEditorView extends AppCompatImageView {
    public Bitmap source;

    public PolishEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageSource(Bitmap bitmap) {
        source = bitmap;
        setImageBitmap(bitmap);
        // Only a context that is itself PolishEditorActivity gets told. Under any other context,
        // including a wrapper, the bitmap is still shown but no notice is sent.
        if (getContext() instanceof PolishEditorActivity) {
            ((PolishEditorActivity) getContext()).onImageSourceChanged(bitmap);
        }
    }
}
