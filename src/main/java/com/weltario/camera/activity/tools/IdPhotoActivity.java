/*
 * Routes into the ID-photo editor. Without a SELECTED_PHOTOS extra it requests storage permission
 * or opens the photo picker with the camera enabled and IdPhotoEditActivity as next activity; with
 * one it forwards the photo to IdPhotoEditActivity and closes.
 */
package com.weltario.camera.activity.tools;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.weltario.psd.activities.PhotoPickerActivity;

import permissions.PermissionArray;

public class IdPhotoActivity extends AppCompatActivity {

    public static final int NO_VALUE = 0;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String intentExtra = getIntent().getStringExtra("SELECTED_PHOTOS");

        if (TextUtils.isEmpty(intentExtra)) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("MAX_COUNT", 1);
            bundle.putBoolean("PREVIEW_ENABLED", false);
            // Unlike the format tool, the picker here also offers the camera.
            bundle.putBoolean("SHOW_CAMERA", true);
            bundle.putString("NEXT_ACTIVITY", IdPhotoEditActivity.class.getName());

            boolean permissionGranted = ContextCompat.checkSelfPermission(
                    this,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED;

            if (!permissionGranted) {
                // Request code 2 is the code that onRequestPermissionsResult checks.
                ActivityCompat.requestPermissions(this, PermissionArray.STORAGE_PERMISSIONS, 2);
                return;
            }
            if (permissionGranted) {
                intent.setClass(this, PhotoPickerActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 233);
            }
            finish();
            return;
        }

        // The extra is passed on unchanged, so the editor receives the same path or URI.
        Intent intent = new Intent(this, IdPhotoEditActivity.class);
        intent.putExtra("SELECTED_PHOTOS", intentExtra);
        startActivity(intent);
        // Closing here means Back from the editor skips this routing screen.
        finish();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Granted: onCreate runs again and opens the picker. Denied: the tool closes.
        if (requestCode == 2 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            recreate();
        } else {
            finish();
        }
    }
}
