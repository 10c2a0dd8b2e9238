/*
 * Entry point for watermark removal that never shows a layout of its own. An existing
 * SELECTED_PHOTOS path is forwarded directly to RemoveWatermarkEditActivity. Otherwise it opens
 * the photo picker with that edit screen as the next activity, asking for storage permission first
 * when needed.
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

public class RemoveWatermarkActivity extends AppCompatActivity {
    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String selectPhotos = getIntent().getStringExtra("SELECTED_PHOTOS");
        if (!TextUtils.isEmpty(selectPhotos)) {
            // The path is passed on unchanged, under the same key the edit screen reads.
            startActivity(new Intent(this, RemoveWatermarkEditActivity.class).putExtra("SELECTED_PHOTOS", selectPhotos));
            finish();
            return;
        }
        // No photo passed in: open the picker, which continues to the edit screen
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Picker options: exactly one photo, no preview and no camera tile.
        bundle.putInt("MAX_COUNT", 1);
        bundle.putBoolean("PREVIEW_ENABLED", false);
        bundle.putBoolean("SHOW_CAMERA", false);
        bundle.putString("NEXT_ACTIVITY", RemoveWatermarkEditActivity.class.getName());
        // The picker opens only when read permission is already held. Otherwise permission is
        // requested and onRequestPermissionsResult goes on.
        boolean granted = ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE")
                == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            // Request code 2 must match the check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, PermissionArray.STORAGE_PERMISSIONS, 2);
            return;
        }
        if (granted) {
            intent.setClass(this, PhotoPickerActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 233);
        }
        // Finishing straight away leaves the picker, not this screen, to move on to NEXT_ACTIVITY,
        // so the result for request 233 is never handled here.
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
