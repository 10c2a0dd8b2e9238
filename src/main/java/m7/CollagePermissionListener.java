/*
 * Reacts to the collage storage request. When every permission is granted it opens
 * BatchEditActivity, a permanent refusal shows a toast asking for storage access, and the
 * rationale step goes straight on.
 */
package m7;

import android.content.Intent;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.weltario.camera.fragment.camera.MainFragment;
import com.weltario.psd.activities.BatchEditActivity;

import java.util.List;

import toast.ToastUtil;

/** With storage granted, opens the multi-photo screen. */
public final class CollagePermissionListener implements MultiplePermissionsListener {
    public final MainFragment fragment;

    public CollagePermissionListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPermissionsChecked(MultiplePermissionsReport report) {
        if (report.areAllPermissionsGranted()) {
            fragment.startActivity(new Intent(fragment.requireContext(), BatchEditActivity.class));
        } else if (report.isAnyPermissionPermanentlyDenied()) {
            ToastUtil.show("请授予存储权限！");
        }
    }

    @Override
    public final void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken token) {
        // Skips any explanation and lets the system prompt show.
        token.continuePermissionRequest();
    }
}
