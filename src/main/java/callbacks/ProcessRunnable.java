package callbacks;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;

import com.weltario.camera.fragment.camera.BeautyCameraFragment;

import org.wysaid.common.SharedContext;
import org.wysaid.nativePort.CGEImageHandler;
import org.wysaid.nativePort.CGENativeLibrary;

/** 预览一帧：取 TextureView 画面 → 滤镜 → 脸型变形 → 显示到 overlay_preview */
public class ProcessRunnable implements Runnable {
    public final BeautyCameraFragment f;
    public final boolean fast;
    public final boolean needIterWarp;
    public final String cfg;

    public ProcessRunnable(BeautyCameraFragment f, boolean fast, boolean needIterWarp, String cfg) {
        this.f = f;
        this.fast = fast;
        this.needIterWarp = needIterWarp;
        this.cfg = cfg;
    }

    @Override
    public final void run() {
        try {
            TextureView tv = f.textureView;
            if (!f.cameraOpened || tv == null || !tv.isAvailable()) return;
            int w = f.getMemoryBucketSize();
            int h = tv.getWidth() > 0 ? w * tv.getHeight() / tv.getWidth() : w;
            Bitmap frame = tv.getBitmap(w, h);
            if (frame == null) return;
            Bitmap out = null;
            if (!fast) {
                try {
                    if (f.sharedContext == null) f.sharedContext = SharedContext.create();
                    f.sharedContext.makeCurrent();
                    if (f.imageHandler == null) f.imageHandler = new CGEImageHandler();
                    f.imageHandler.initWithBitmap(frame);
                    f.imageHandler.setFilterWithConfig(cfg);
                    f.imageHandler.processFilters();
                    out = f.imageHandler.getResultBitmap();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (out == null) f.useFastPreview = true;
            }
            if (out == null) out = CGENativeLibrary.filterImage_MultipleEffects(frame, cfg, 1.0f);
            if (out == null) out = frame;
            if (out != frame) frame.recycle();
            if (needIterWarp) {
                Bitmap warped = f.applyFaceWarps(out);
                if (warped != null && warped != out) { out.recycle(); out = warped; }
            }
            final Bitmap shown = out;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (f.overlayPreview != null && f.cameraOpened) {
                    f.overlayPreview.setImageBitmap(shown);
                    f.overlayPreview.setVisibility(View.VISIBLE);
                    Bitmap old = f.cachedBitmap;
                    f.cachedBitmap = shown;
                    if (old != null && old != shown && !old.isRecycled()) old.recycle();
                } else {
                    shown.recycle();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            f.processing = false;
        }
    }
}
