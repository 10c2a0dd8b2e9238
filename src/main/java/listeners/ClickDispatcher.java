/*
 * One click listener type whose tag picks the action; only tag 1 does anything, applying a preset
 * on a compress-image screen held as owner.
 */
package listeners;

import android.view.View;

import com.weltario.camera.activity.tools.CompressImageActivity;

/**
 * Click handler; the tag picks the action.
 */
public final class ClickDispatcher implements View.OnClickListener {
    public final Object owner;
    public final int tag;

    public ClickDispatcher(Object owner, int tag) {
        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public final void onClick(View view) {
        switch (tag) {
            case 1:
                // 小体积预设
                ((CompressImageActivity) owner).applyPreset(60, 1280);
                break;
            // Every other tag is ignored.
            default:
                break;
        }
    }
}
