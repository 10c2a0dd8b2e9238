/*
 * Supplies bitmaps to the native filter engine. Each requested name is opened as an asset path of
 * the fragment's context and decoded. The bitmap is recycled once the engine reports that loading
 * is done.
 */
package callbacks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.weltario.camera.fragment.camera.BeautyCameraFragment;

import org.wysaid.nativePort.CGENativeLibrary;

import java.io.InputStream;

/** 滤镜引擎按名称从 assets 读取纹理图片 */
public class ImageLoadCallback implements CGENativeLibrary.LoadImageCallback {
    public final BeautyCameraFragment fragment;

    public ImageLoadCallback(BeautyCameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Bitmap loadImage(String name, Object arg) {
        // A detached fragment has no context. Returning null here, like an open or decode failure
        // below, gives the engine no image.
        if (fragment.getContext() == null) return null;
        try (InputStream in = fragment.getContext().getAssets().open(name)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public final void loadImageOK(Bitmap bmp, Object arg) {
        if (bmp != null) bmp.recycle();
    }
}
