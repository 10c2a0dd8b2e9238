/*
 * Confirming the photo edit tips closes the dialog and asks through Dexter for the API-dependent
 * storage set. A fresh CropPermissionListener handles each outcome, errors are logged by the
 * shared listener, and cancelling only closes the dialog.
 */
package m7;

import com.karumi.dexter.Dexter;
import com.weltario.camera.fragment.camera.MainFragment;
import com.weltario.camera.widget.dialog.DoubleTipsDialogView;

import permissioncheck.PermissionErrorListener;

/** Confirming the photo edit tips asks for storage; the result goes to CropPermissionListener. */
public final class CropDialogSubmitListener implements DoubleTipsDialogView.OnClickSubmitListener {
    public final MainFragment fragment;
    public final DoubleTipsDialogView dialog;

    public CropDialogSubmitListener(MainFragment fragment, DoubleTipsDialogView dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onSubmit() {
        dialog.dismiss();
        // onSameThread brings the result back on the thread that called check.
        Dexter.withContext(fragment.requireContext())
                .withPermissions(StoragePermissions.get())
                .withListener(new CropPermissionListener(fragment))
                .withErrorListener(PermissionErrorListener.INSTANCE)
                .onSameThread()
                .check();
    }

    @Override
    public final void onCancel() {
        dialog.dismiss();
    }
}
