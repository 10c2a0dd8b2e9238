package com.oplus.tblplayer.remote;

import com.weltario.camera.fragment.camera.BeautyCameraFragment;

/** tag 2：按 hasFlash / flashOn 刷新闪光灯图标 */
public final class i_2 implements Runnable {
    public final BeautyCameraFragment f;
    public final int tag;

    public i_2(BeautyCameraFragment f, int tag) {
        this.f = f;
        this.tag = tag;
    }

    @Override
    public final void run() {
        switch (tag) {
            case 2:
                if (f.ivFlash != null) f.updateFlashIcon();
                break;
        }
    }
}
