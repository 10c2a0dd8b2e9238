/*
 * Runs after a still capture. Whether the capture completes or fails, it restarts the repeating
 * preview from the fragment's captureSession and captureRequestBuilder, the pair
 * CameraSessionCallback set up. A failure also posts a toast to the main thread.
 */
package callbacks;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.os.Looper;
import android.hardware.camera2.TotalCaptureResult;

import androidx.annotation.NonNull;

import com.weltario.camera.fragment.camera.BeautyCameraFragment;

import toast.ToastUtil;

/** 拍照结束后恢复预览；照片本身经 ImageReader 到达 */
public class CaptureCallback extends CameraCaptureSession.CaptureCallback {
    public final BeautyCameraFragment fragment;

    public CaptureCallback(BeautyCameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
        restartPreview();
    }

    @Override
    public final void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureFailure failure) {
        new Handler(Looper.getMainLooper()).post(() -> ToastUtil.show("拍照失败"));
        restartPreview();
    }

    private void restartPreview() {
        // Returns quietly while either the session or the builder is null, so a capture that ends
        // after teardown does nothing.
        if (fragment.captureSession == null || fragment.captureRequestBuilder == null) return;
        try {
            // The request is rebuilt from the builder each time, so any flash or focus setting
            // changed on it since is picked up.
            fragment.captureSession.setRepeatingRequest(fragment.captureRequestBuilder.build(), null, fragment.backgroundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
