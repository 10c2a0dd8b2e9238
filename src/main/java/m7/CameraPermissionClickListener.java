/*
 * One object serves both as the tips dialog's button listener and as the Dexter result listener.
 * Confirming closes the dialog and asks for the camera and storage read permissions. The beauty
 * camera opens only when both are granted, and cancelling just closes the dialog. Request errors
 * go to the shared logging listener.
 */
package m7;

import android.Manifest;
import android.content.Intent;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.weltario.camera.fragment.camera.BeautyCameraActivity;
import com.weltario.camera.fragment.camera.MainFragment;
import com.weltario.camera.widget.dialog.DoubleTipsDialogView;

import java.util.List;

import permissioncheck.PermissionErrorListener;
/** Confirming the camera tips asks for the camera and storage, then opens the beauty camera. */
public final class CameraPermissionClickListener implements DoubleTipsDialogView.OnClickSubmitListener, MultiplePermissionsListener {
    public final MainFragment fragment;
    public final DoubleTipsDialogView dialog;

    public CameraPermissionClickListener(MainFragment fragment, DoubleTipsDialogView dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onSubmit() {
        // The dialog closes before the request, whatever its outcome.
        dialog.dismiss();
        // onSameThread delivers results on the thread that called check; errors such as
        // overlapping requests go to the shared logger.
        Dexter.withContext(fragment.requireContext())
                .withPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(this)
                .withErrorListener(PermissionErrorListener.INSTANCE)
                .onSameThread()
                .check();
    }

    @Override
    public final void onCancel() {
        dialog.dismiss();
    }

    @Override
    public final void onPermissionsChecked(MultiplePermissionsReport report) {
        // Any refusal, temporary or permanent, ends silently here.
        if (report.areAllPermissionsGranted()) {
            fragment.startActivity(new Intent(fragment.requireContext(), BeautyCameraActivity.class));
        }
    }

    @Override
    public final void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken token) {
        // Goes straight on to the system request without showing any explanation first.
        token.continuePermissionRequest();
    }
}
