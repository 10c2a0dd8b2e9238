/*
 * Confirming the collage tips closes the dialog and asks through Dexter for the storage set from
 * StoragePermissions, which depends on the API level. A fresh CollagePermissionListener handles
 * the outcome, errors go to the shared logger, and cancelling only closes the dialog.
 */
package m7;

import com.karumi.dexter.Dexter;
import com.weltario.camera.fragment.camera.MainFragment;
import com.weltario.camera.widget.dialog.DoubleTipsDialogView;

import permissioncheck.PermissionErrorListener;

/** Confirming the collage tips asks for storage; the result goes to CollagePermissionListener. */
public final class CollageDialogSubmitListener implements DoubleTipsDialogView.OnClickSubmitListener {
    public final MainFragment fragment;
    public final DoubleTipsDialogView dialog;

    public CollageDialogSubmitListener(MainFragment fragment, DoubleTipsDialogView dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onSubmit() {
        dialog.dismiss();
        // Results come back on the calling thread because of onSameThread.
        Dexter.withContext(fragment.requireContext())
                .withPermissions(StoragePermissions.get())
                .withListener(new CollagePermissionListener(fragment))
                .withErrorListener(PermissionErrorListener.INSTANCE)
                .onSameThread()
                .check();
    }

    @Override
    public final void onCancel() {
        dialog.dismiss();
    }
}
