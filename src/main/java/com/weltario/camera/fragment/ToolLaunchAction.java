package com.weltario.camera.fragment;

import android.content.Intent;

import com.weltario.camera.activity.tools.AddWatermarkActivity;
import com.weltario.camera.activity.tools.CompressImageActivity;
import com.weltario.camera.activity.tools.FormatConvertActivity;
import com.weltario.camera.activity.tools.RemoveWatermarkActivity;

/**
 * Starts a tools-tab tool's entry screen once storage access is granted; the tag picks the tool.
 */
public final class ToolLaunchAction implements Runnable {
    public final ToolsFragment fragment;
    public final int tag;

    public ToolLaunchAction(ToolsFragment fragment, int tag) {
        this.fragment = fragment;
        this.tag = tag;
    }

    @Override
    public final void run() {
        Class<?> target;
        switch (tag) {
            case 2:
                target = CompressImageActivity.class;
                break;
            case 3:
                target = FormatConvertActivity.class;
                break;
            case 4:
                target = AddWatermarkActivity.class;
                break;
            case 6:
                target = RemoveWatermarkActivity.class;
                break;
            default:
                return;
        }
        fragment.startActivity(new Intent(fragment.getContext(), target));
    }
}
