/*
 * Receives the result of configuring the camera2 preview session for the camera fragment. On
 * success it keeps the session in the fragment and sets continuous autofocus on the fragment's
 * shared request builder. It sets the torch or no flash from flashOn, then starts the repeating
 * preview on the background handler. On failure it shows a toast on the main thread.
 */
package callbacks;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.weltario.camera.fragment.camera.BeautyCameraFragment;

import toast.ToastUtil;

/** 预览会话配置完成后开始重复预览请求 */
public class CameraSessionCallback extends CameraCaptureSession.StateCallback {
    public final BeautyCameraFragment fragment;

    public CameraSessionCallback(BeautyCameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onConfigured(@NonNull CameraCaptureSession session) {
        // The camera was closed while the session was being set up.
        if (fragment.cameraDevice == null) {
            session.close();
            return;
        }
        // Stored before the request is sent so that CaptureCallback.restartPreview can reuse this
        // same session after a still capture.
        fragment.captureSession = session;
        try {
            fragment.captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            fragment.captureRequestBuilder.set(CaptureRequest.FLASH_MODE, fragment.flashOn ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
            session.setRepeatingRequest(fragment.captureRequestBuilder.build(), null, fragment.backgroundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onConfigureFailed(@NonNull CameraCaptureSession session) {
        // Session callbacks may arrive off the main thread, so the toast is posted to the main
        // looper.
        new Handler(Looper.getMainLooper()).post(() -> ToastUtil.show("相机预览启动失败"));
    }
}
