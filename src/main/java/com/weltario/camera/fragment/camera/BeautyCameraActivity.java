/*
 * Shows a full-screen camera screen and adds BeautyCameraFragment to it only once camera
 * permission, and below Android 10 the write-storage permission, are granted. onCreate checks
 * both; if either is missing it opens a PermissionDialogView whose submit button runs
 * requestPermissions. That method asks for camera (code 1001) before storage (code 1002), and
 * onRequestPermissionsResult carries the chain on, opening the dialog again after any denial.
 * Cancelling the dialog finishes the activity.
 */
package com.weltario.camera.fragment.camera;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.core.PopupInfo;
import com.lxj.xpopup.enums.PopupType;
import com.weltario.camera.R;
import com.weltario.camera.widget.dialog.PermissionDialogView;

public class BeautyCameraActivity extends AppCompatActivity {

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 让内容延伸到系统栏下方
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // API 30 and up use the window call; older versions get the same layout effect from
            // the view flags, where LAYOUT_STABLE keeps the insets steady as bars show or hide.
            getWindow().setDecorFitsSystemWindows(false);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(
                    android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        setContentView(R.layout.activity_camera_beauty);

        boolean hasCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
        boolean hasStorage = hasStoragePermission();

        if (hasCamera && hasStorage) {
            // Passing the real bundle lets showBeautyFragment skip adding the fragment when the
            // activity is being recreated.
            showBeautyFragment(savedInstanceState);
        } else {
            showPermissionDialog(savedInstanceState);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1001 is the camera request. Storage is asked for only after camera is granted, so the
        // two system prompts come one after the other. A camera or storage denial shows the
        // explanation dialog again.
        if (requestCode == 1001) {
            // An interrupted request returns empty arrays, which this check treats as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (hasStoragePermission()) {
                    // Null forces the fragment to be added, since this result arrives with no
                    // saved state to restore.
                    showBeautyFragment(null);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1002);
                }
            } else {
                showPermissionDialog(null);
            }
        } else if (requestCode == 1002) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showBeautyFragment(null);
            } else {
                showPermissionDialog(null);
            }
        }
    }

    /**
     * On API 29 and up this returns true without checking, so storage is never requested there.
     */
    public final boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return true;
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public final void showBeautyFragment(Bundle savedInstanceState) {
        // A non-null bundle means the fragment manager restores the fragment itself, and replacing
        // it would discard that restored instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, new BeautyCameraFragment())
                    .commit();
        }
    }

    public final void showPermissionDialog(Bundle savedInstanceState) {
        PermissionDialogView dialog = new PermissionDialogView(this);
        dialog.setOnClickSubmitListener(new PermissionDialogView.OnClickSubmitListener() {
            @Override
            public void onSubmit() {
                // Keeps the bundle from onCreate so the restore check in showBeautyFragment still
                // applies if nothing is left to request.
                requestPermissions(savedInstanceState);
            }
            @Override
            public void onCancel() {
                BeautyCameraActivity.this.finish();
            }
        });
        PopupInfo popupInfo = new PopupInfo();
        // The popup is centred if the dialog is a CenterPopupView, and shown as a bottom
        // sheet otherwise.
        if (dialog instanceof CenterPopupView) {
            popupInfo.popupType = PopupType.Center;
        } else {
            popupInfo.popupType = PopupType.Bottom;
        }
        dialog.popupInfo = popupInfo;
        dialog.show();
    }

    private void requestPermissions(Bundle savedInstanceState) {
        // Rechecks at click time rather than reusing the values from onCreate, so only what is
        // still missing is requested.
        boolean hasCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
        if (!hasCamera) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1001);
        } else if (!hasStoragePermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1002);
        } else {
            showBeautyFragment(savedInstanceState);
        }
    }
}
