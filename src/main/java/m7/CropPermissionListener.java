/*
 * Reacts to the photo edit storage request. When all permissions are granted it opens the picker
 * for a single photo from the fragment. A permanent refusal shows a toast, a refusal that can be
 * asked again does nothing, and the rationale step goes straight on.
 */
package m7;

import android.content.Intent;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.weltario.camera.fragment.camera.MainFragment;
import com.weltario.psd.activities.PhotoPickerActivity;

import java.util.List;

import toast.ToastUtil;

/** With storage granted, opens the picker for one photo; its result returns to the fragment (code 1). */
public final class CropPermissionListener implements MultiplePermissionsListener {
    public final MainFragment fragment;

    public CropPermissionListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPermissionsChecked(MultiplePermissionsReport report) {
        if (report.areAllPermissionsGranted()) {
            Intent intent = new Intent(fragment.requireContext(), PhotoPickerActivity.class);
            // Limits the picker to a single photo.
            intent.putExtra("MAX_COUNT", 1);
            // Started from the fragment, so the result arrives in the fragment's onActivityResult
            // with request code 1.
            fragment.startActivityForResult(intent, 1);
        } else if (report.isAnyPermissionPermanentlyDenied()) {
            // Only a permanent refusal gets this toast.
            ToastUtil.show("请授予存储权限！");
        }
    }

    @Override
    public final void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken token) {
        // Skips any explanation and lets the system prompt show.
        token.continuePermissionRequest();
    }
}
