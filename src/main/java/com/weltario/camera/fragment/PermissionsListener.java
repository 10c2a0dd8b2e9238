/*
 * A Dexter listener that runs the given action once every requested permission is granted. It
 * shows a toast asking for storage access when any permission is permanently denied.
 */
package com.weltario.camera.fragment;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

import toast.ToastUtil;

public final class PermissionsListener implements MultiplePermissionsListener {
    public final Runnable onGranted;

    @Override
    public final void onPermissionsChecked(MultiplePermissionsReport report) {
        if (report.areAllPermissionsGranted()) {
            onGranted.run();
        }
        if (report.isAnyPermissionPermanentlyDenied()) {
            ToastUtil.show("请授予存储权限！");
        }
    }

    public PermissionsListener(Runnable runnable) {
        onGranted = runnable;
    }

    /**
     * Continues the request at once, without showing the user any rationale first.
     */
    @Override
    public final void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
        permissionToken.continuePermissionRequest();
    }
}
