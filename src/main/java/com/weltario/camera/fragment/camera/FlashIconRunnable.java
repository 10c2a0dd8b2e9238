/*
 * Runnable posted with tag 2 to redraw the flash icon. Other tags do nothing, and the redraw is
 * skipped while ivFlash is null.
 */
package com.weltario.camera.fragment.camera;

/** tag 2：按 hasFlash / flashOn 刷新闪光灯图标 */
public final class FlashIconRunnable implements Runnable {
    public final BeautyCameraFragment fragment;
    public final int tag;

    public FlashIconRunnable(BeautyCameraFragment fragment, int tag) {
        this.fragment = fragment;
        this.tag = tag;
    }

    @Override
    public final void run() {
        switch (tag) {
            case 2:
                if (fragment.ivFlash != null) fragment.updateFlashIcon();
                break;
        }
    }
}
