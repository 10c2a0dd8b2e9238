/*
 * Builds one filtered preview frame for the camera fragment and hands it to the main thread. It
 * grabs a scaled bitmap from the TextureView and runs cfg through a reused GL context and
 * CGEImageHandler. In fast mode, or when that path yields nothing, it uses the one-shot native
 * filter instead. It can then apply the fragment's face warps and posts the result to
 * overlayPreview. fragment.processing is cleared in every case, so the next frame can be
 * scheduled.
 */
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
    public final BeautyCameraFragment fragment;
    public final boolean fast;
    public final boolean needIterWarp;
    public final String cfg;

    public ProcessRunnable(BeautyCameraFragment fragment, boolean fast, boolean needIterWarp, String cfg) {
        this.fragment = fragment;
        this.fast = fast;
        this.needIterWarp = needIterWarp;
        this.cfg = cfg;
    }

    @Override
    public final void run() {
        try {
            TextureView tv = fragment.textureView;
            if (!fragment.cameraOpened || tv == null || !tv.isAvailable()) return;
            int w = fragment.getMemoryBucketSize();
            // The height keeps the view's aspect ratio: a bucket of 720 and a 1080×1920 view give
            // 720×1280. A view not yet measured (width 0) falls back to a square.
            int h = tv.getWidth() > 0 ? w * tv.getHeight() / tv.getWidth() : w;
            Bitmap frame = tv.getBitmap(w, h);
            if (frame == null) return;
            Bitmap out = null;
            if (!fast) {
                try {
                    if (fragment.sharedContext == null) fragment.sharedContext = SharedContext.create();
                    fragment.sharedContext.makeCurrent();
                    if (fragment.imageHandler == null) fragment.imageHandler = new CGEImageHandler();
                    fragment.imageHandler.initWithBitmap(frame);
                    fragment.imageHandler.setFilterWithConfig(cfg);
                    fragment.imageHandler.processFilters();
                    out = fragment.imageHandler.getResultBitmap();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Once the GL path yields no bitmap, useFastPreview is set so later frames can
                // skip it.
                if (out == null) fragment.useFastPreview = true;
            }
            if (out == null) out = CGENativeLibrary.filterImage_MultipleEffects(frame, cfg, 1.0f);
            // If both filter paths fail, the unfiltered frame is shown.
            if (out == null) out = frame;
            // The source frame is freed only when a different bitmap will be shown.
            if (out != frame) frame.recycle();
            if (needIterWarp) {
                Bitmap warped = fragment.applyFaceWarps(out);
                // The unwarped bitmap is freed only when the warp returned a new one.
                if (warped != null && warped != out) { out.recycle(); out = warped; }
            }
            final Bitmap shown = out;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (fragment.overlayPreview != null && fragment.cameraOpened) {
                    fragment.overlayPreview.setImageBitmap(shown);
                    fragment.overlayPreview.setVisibility(View.VISIBLE);
                    Bitmap old = fragment.cachedBitmap;
                    fragment.cachedBitmap = shown;
                    // The previous frame is freed only after the new one is set on the view, so
                    // the view is not left drawing a recycled bitmap.
                    if (old != null && old != shown && !old.isRecycled()) old.recycle();
                } else {
                    // If the overlay is gone or the camera has closed, nothing holds this bitmap,
                    // so it is freed here.
                    shown.recycle();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            fragment.processing = false;
        }
    }
}
