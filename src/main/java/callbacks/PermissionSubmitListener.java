/*
 * Connects the storage permission dialog's buttons to the camera fragment. Confirming requests
 * PermissionArray.STORAGE_PERMISSIONS through the fragment; cancelling does nothing, so no request
 * is made.
 */
package callbacks;

import com.weltario.camera.fragment.camera.BeautyCameraFragment;
import com.weltario.camera.widget.dialog.PermissionDialogView;

import permissions.PermissionArray;

/** 相册权限说明框：确定后由 Fragment 申请，结果回到 BeautyCameraFragment.onRequestPermissionsResult(1001) */
public class PermissionSubmitListener implements PermissionDialogView.OnClickSubmitListener {
    public final BeautyCameraFragment fragment;

    public PermissionSubmitListener(BeautyCameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSubmit() {
        fragment.requestPermissions(PermissionArray.STORAGE_PERMISSIONS, 1001);
    }

    @Override
    public final void onCancel() {
    }
}
