package com.weltario.camera.activity.tools;

import android.view.View;

import com.weltario.camera.fragment.camera.BeautyCameraFragment;

public final class ActionClickListener implements View.OnClickListener {
    public final Object owner;
    public final int tag;

    public ActionClickListener(Object owner, int tag) {
        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public final void onClick(View v) {
        switch (tag) {
            case 3:
                ((BeautyCameraFragment) owner).selectTab(1);
                break;
        }
    }
}
