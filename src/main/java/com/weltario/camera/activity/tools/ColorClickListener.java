/*
 * Routes a tap on a custom filter row to the adapter's listener. With tag 1 the owner is cast to
 * CustomFilterAdapter and onApply receives the stored row position; any other tag does nothing.
 */
package com.weltario.camera.activity.tools;

import android.view.View;

import com.weltario.psd.customfilter.CustomFilterAdapter;

/**
 * Click handler shared by several screens; tag says which one and what the click does.
 */
public final class ColorClickListener implements View.OnClickListener {
    public final Object owner;
    /**
     * Final, so the index reported is the one given at construction, not wherever the row sits
     * now.
     */
    public final int position;
    public final int tag;

    public ColorClickListener(Object owner, int position, int tag) {
        this.owner = owner;
        this.position = position;
        this.tag = tag;
    }

    @Override
    public final void onClick(View v) {
        switch (tag) {
            case 1:
                // Custom filter row: a tap applies the filter
                ((CustomFilterAdapter) owner).listener.onApply(position);
                return;
        }
    }
}
