/*
 * Starts a compression when the tagged button is tapped. With tag 0 the owner is the
 * CompressImageActivity, and its compressing flag decides between a short toast and a call to
 * startCompress, so a tap during a running job starts nothing new. Other tags are ignored.
 */
package com.weltario.camera.activity.tools;

import android.view.View;
import android.widget.Toast;

/**
 * Click handler shared by several screens; the tag picks the action.
 */
public final class CompressClickListener implements View.OnClickListener {
    public final Object owner;
    public final int tag;

    public CompressClickListener(Object owner, int tag) {
        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public final void onClick(View view) {
        switch (tag) {
            case 0: {
                CompressImageActivity activity = (CompressImageActivity) owner;
                if (activity.compressing) {
                    Toast.makeText(activity, "正在处理", Toast.LENGTH_SHORT).show();
                } else {
                    activity.startCompress();
                }
                break;
            }
            default:
                break;
        }
    }
}
