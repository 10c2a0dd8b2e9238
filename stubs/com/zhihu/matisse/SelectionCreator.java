// Stand-in for Matisse's SelectionCreator (com.zhihu.matisse): collects the options and opens the picker.
package com.zhihu.matisse;

import android.content.Intent;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.ui.MatisseActivity;

import java.util.Set;

public final class SelectionCreator {
    public final Matisse matisse;
    public final Set<MimeType> mimeTypes;
    public int maxSelectable = 1;
    public boolean countable;
    public int orientation;
    public float thumbnailScale = 0.5f;
    public ImageEngine imageEngine;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        this.matisse = matisse;
        this.mimeTypes = mimeTypes;
    }

    public SelectionCreator countable(boolean countable) {
        this.countable = countable;
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        this.thumbnailScale = scale;
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        this.imageEngine = imageEngine;
        return this;
    }

    /**
     * Only the maximum and the MIME types reach the picker; countable, orientation, thumbnail
     * scale and image engine are kept but never read, unlike Matisse, whose picker applies them.
     */
    public void forResult(int requestCode) {
        String[] types = new String[mimeTypes.size()];
        int i = 0;
        for (MimeType t : mimeTypes) types[i++] = t.mimeTypeName;
        Intent intent = new Intent(matisse.activity, MatisseActivity.class);
        intent.putExtra(MatisseActivity.EXTRA_MAX, maxSelectable);
        intent.putExtra(MatisseActivity.EXTRA_MIME_TYPES, types);
        if (matisse.fragment != null) {
            matisse.fragment.startActivityForResult(intent, requestCode);
        } else {
            matisse.activity.startActivityForResult(intent, requestCode);
        }
    }
}
