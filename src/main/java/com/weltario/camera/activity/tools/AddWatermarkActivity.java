/*
 * Entry step of the watermark tool. When the intent already carries "SELECTED_PHOTOS", the string
 * is forwarded unchanged to AddWatermarkEditActivity and this screen closes. Otherwise it checks
 * storage read permission and opens PhotoPickerActivity for a single photo, with preview and
 * camera off and the editor's class name passed as "NEXT_ACTIVITY". When permission is missing,
 * the activity waits for the permission result instead of opening the picker.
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

public class AddWatermarkActivity extends AppCompatActivity {
   @Override
   public final void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      String selectedPhotos = this.getIntent().getStringExtra("SELECTED_PHOTOS");
      // A null extra and an empty string both take the picker branch.
      if (TextUtils.isEmpty(selectedPhotos)) {
         Intent pickerIntent = new Intent();
         Bundle extras = new Bundle();
         extras.putInt("MAX_COUNT", 1);
         extras.putBoolean("PREVIEW_ENABLED", false);
         extras.putBoolean("SHOW_CAMERA", false);
         extras.putString("NEXT_ACTIVITY", AddWatermarkEditActivity.class.getName());
         boolean granted;
         // When the permission is missing, only the request is made and the picker is not opened
         // on this pass.
         if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            granted = true;
         } else {
            granted = false;
         }

         if (!granted) {
            // Request code 2 is the one onRequestPermissionsResult checks for.
            ActivityCompat.requestPermissions(this, permissions.PermissionArray.STORAGE_PERMISSIONS, 2);
            return;
         }

         if (granted) {
            pickerIntent.setClass(this, PhotoPickerActivity.class);
            pickerIntent.putExtras(extras);
            // The activity finishes right after launching the picker, and it has no
            // onActivityResult of its own, so result code 233 is not handled here.
            this.startActivityForResult(pickerIntent, 233);
         }

         this.finish();
      } else {
         Intent editIntent = new Intent(this, AddWatermarkEditActivity.class);
         editIntent.putExtra("SELECTED_PHOTOS", selectedPhotos);
         this.startActivity(editIntent);
         this.finish();
      }
   }

   @Override
   public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      // recreate reruns onCreate, which now finds the permission granted.
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      // Granted: onCreate runs again and opens the picker. Denied: the tool closes.
      if (requestCode == 2 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
         this.recreate();
      } else {
         this.finish();
      }
   }
}
