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
    public final BeautyCameraFragment f;

    public CameraSessionCallback(BeautyCameraFragment f) {
        this.f = f;
    }

    @Override
    public final void onConfigured(@NonNull CameraCaptureSession session) {
        // The camera was closed while the session was being set up.
        if (f.cameraDevice == null) {
            session.close();
            return;
        }
        f.captureSession = session;
        try {
            f.captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            f.captureRequestBuilder.set(CaptureRequest.FLASH_MODE, f.flashOn ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
            session.setRepeatingRequest(f.captureRequestBuilder.build(), null, f.backgroundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onConfigureFailed(@NonNull CameraCaptureSession session) {
        new Handler(Looper.getMainLooper()).post(() -> ToastUtil.show("相机预览启动失败"));
    }
}
