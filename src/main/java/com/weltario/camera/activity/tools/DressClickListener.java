/*
 * Deletes a custom filter on tap. With tag 1 the owner is a CustomFilterAdapter and its listener's
 * onDelete gets the row position; other tags do nothing.
 */
package com.weltario.camera.activity.tools;

import android.view.View;

import com.weltario.psd.customfilter.CustomFilterAdapter;

/**
 * Click handler shared by several screens; tag says which one and what the click does.
 */
public final class DressClickListener implements View.OnClickListener {
    public final Object owner;
    /**
     * Final, so the position passed to onDelete is the one given at construction.
     */
    public final int position;
    public final int tag;

    public DressClickListener(Object owner, int position, int tag) {
        this.owner = owner;
        this.position = position;
        this.tag = tag;
    }

    @Override
    public final void onClick(View v) {
        switch (tag) {
            case 1:
                // Custom filter row: the icon deletes the filter
                ((CustomFilterAdapter) owner).listener.onDelete(position);
                return;
        }
    }
}
