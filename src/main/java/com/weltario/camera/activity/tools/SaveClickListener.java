/*
 * With tag 0, saves a compressed copy of the owning CompressImageActivity's photo. It refuses with
 * a toast when nothing is loaded or a job is running, raises the compressing flag, and captures
 * quality and maxSide before handing the work to the activity's executor, so later slider moves
 * don't change this save. The worker compresses and writes the bytes, and the main thread then
 * lowers the flag and reports the outcome.
 */
package com.weltario.camera.activity.tools;

import android.view.View;
import android.widget.Toast;

import java.io.File;

/**
 * Click handler shared by several screens; the tag picks the action.
 */
public final class SaveClickListener implements View.OnClickListener {
    public final Object owner;
    public final int tag;

    public SaveClickListener(Object owner, int tag) {
        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public final void onClick(View view) {
        switch (tag) {
            case 0: {
                // 按当前质量和尺寸重新压缩后写入 Pictures/Compress
                CompressImageActivity activity = (CompressImageActivity) owner;
                if (activity.sourceBitmap == null || activity.sourceBitmap.isRecycled()) {
                    Toast.makeText(activity, "图片未加载", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (activity.compressing) {
                    Toast.makeText(activity, "正在处理", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Set on the main thread before the job is queued, so a second tap arriving before
                // the worker starts is already turned away.
                activity.compressing = true;
                int quality = activity.quality;
                int maxSide = activity.maxSide;
                activity.executor.execute(() -> {
                    File file = null;
                    try {
                        byte[] data = CompressImageActivity.compressBitmap(activity.sourceBitmap, quality, maxSide);
                        if (data != null) {
                            // The name is IMG_ plus the current epoch milliseconds; a null data
                            // result skips the write and counts as a failure.
                            file = activity.saveImage(data, "IMG_" + System.currentTimeMillis());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Success means only that saveImage returned a file; any exception leaves file
                    // null.
                    boolean saved = file != null;
                    activity.runOnUiThread(() -> {
                        // Lowered whether the save worked or not, so the screen never stays stuck
                        // as busy.
                        activity.compressing = false;
                        Toast.makeText(activity, saved ? "已保存：Pictures/Compress" : "保存失败", Toast.LENGTH_SHORT).show();
                    });
                });
                break;
            }
            default:
                break;
        }
    }
}
