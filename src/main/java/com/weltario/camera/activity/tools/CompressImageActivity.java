/*
 * Image compression tool. Without "SELECTED_PHOTOS" it runs the same permission check and
 * single-photo picker launch as the watermark entry, naming itself as the next activity. With a
 * photo, ImageLoadRunnable decodes it on a single background thread. Each quality or size change
 * then calls startCompress, which queues a CompressTask tagged with an increasing taskId.
 * saveImage writes finished JPEG bytes to Pictures/Compress, through MediaStore on Android 10 and
 * later or as a plain file followed by a media scan on older versions.
 */
package com.weltario.camera.activity.tools;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.weltario.camera.R;
import com.weltario.psd.activities.PhotoPickerActivity;

import helper.StatusBarHelper;
import resolver.UriPathResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class CompressImageActivity extends AppCompatActivity {
   public ImageView previewView;
   public TextView originalSizeText;
   public TextView estimateText;
   public TextView qualityText;
   public SeekBar qualityBar;
   public RadioGroup presetGroup;
   public Bitmap sourceBitmap;
   public Bitmap previewBitmap;
   public long originalSize;
   /**
    * quality is 10 to 100 in percent, shown on a seek bar offset by 10. maxSide is the
    * longest-edge limit in pixels, where 0 means the original size.
    */
   public int quality = 70;
   public int maxSide = 0;
   public boolean compressing;
   public int taskId;
   public final ExecutorService executor = Executors.newSingleThreadExecutor();

   /**
    * Uses 1024-based units: under 1024 shows bytes, under 1 MiB shows KB with one decimal (1536
    * gives "1.5 KB"), and larger sizes show MB with two decimals (3145728 gives "3.00 MB"). The
    * default locale decides the decimal separator.
    */
   public static String formatSize(long size) {
      if (size < 1024L) {
         return size + " B";
      } else if (size < 1048576L) {
         return String.format(Locale.getDefault(), "%.1f KB", size / 1024.0F);
      } else {
         return String.format(Locale.getDefault(), "%.2f MB", size / 1048576.0F);
      }
   }

   // 按最长边缩放后以 JPEG 压缩，质量限制在 10~100
   public static byte[] compressBitmap(Bitmap bitmap, int quality, int maxSide) {
      // A null or recycled bitmap yields null instead of bytes.
      if (bitmap != null && !bitmap.isRecycled()) {
         boolean scaled = false;
         Bitmap target;
         if (maxSide > 0) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int longest = Math.max(width, height);
            target = bitmap;
            // Scales only when the longest edge exceeds the limit, e.g. 4000x3000 with maxSide
            // 1280 gives a scale of 0.32 and a 1280x960 result; smaller images are compressed at
            // their own size.
            if (longest > maxSide) {
               float scale = (float)maxSide / longest;
               Matrix matrix = new Matrix();
               matrix.postScale(scale, scale);
               target = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
               // createBitmap can return the source itself, so scaled is true only for a new
               // bitmap, which keeps the caller's bitmap from being recycled below.
               scaled = target != bitmap;
            }
         } else {
            target = bitmap;
         }

         ByteArrayOutputStream output = new ByteArrayOutputStream();
         // Out-of-range quality is clamped, so 5 becomes 10 and 150 becomes 100.
         target.compress(Bitmap.CompressFormat.JPEG, Math.max(10, Math.min(100, quality)), output);
         if (scaled && !target.isRecycled()) {
            target.recycle();
         }

         return output.toByteArray();
      } else {
         return null;
      }
   }

   public final void applyPreset(int presetQuality, int presetMaxSide) {
      this.quality = presetQuality;
      this.maxSide = presetMaxSide;
      // Progress is quality minus 10, e.g. quality 70 gives progress 60.
      this.qualityBar.setProgress(presetQuality - 10);
      this.qualityText.setText(this.quality + "%");
      int checkedId;
      if (presetMaxSide == 1920) {
         checkedId = R.id.compress_size_1920;
      } else if (presetMaxSide == 1280) {
         checkedId = R.id.compress_size_1280;
      } else if (presetMaxSide == 720) {
         checkedId = R.id.compress_size_720;
      } else {
         // Any maxSide other than 1920, 1280 or 720, such as 0, checks the original-size option.
         checkedId = R.id.compress_size_original;
      }

      this.presetGroup.check(checkedId);
      // Recompresses at once with the preset's values.
      this.startCompress();
      Toast.makeText(this, "已应用预设", Toast.LENGTH_SHORT).show();
   }

   @Override
   public final void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      String selectedPhotos = this.getIntent().getStringExtra("SELECTED_PHOTOS");
      if (TextUtils.isEmpty(selectedPhotos)) {
         Intent pickerIntent = new Intent();
         Bundle extras = new Bundle();
         extras.putInt("MAX_COUNT", 1);
         extras.putBoolean("PREVIEW_ENABLED", false);
         extras.putBoolean("SHOW_CAMERA", false);
         extras.putString("NEXT_ACTIVITY", CompressImageActivity.class.getName());
         boolean granted;
         // When the permission is missing, only the request is made; the picker opens after the
         // result triggers recreate.
         if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            granted = true;
         } else {
            granted = false;
         }

         if (!granted) {
            ActivityCompat.requestPermissions(this, permissions.PermissionArray.STORAGE_PERMISSIONS, 2);
            return;
         }

         if (granted) {
            pickerIntent.setClass(this, PhotoPickerActivity.class);
            pickerIntent.putExtras(extras);
            // The activity finishes right after launching the picker and has no onActivityResult
            // of its own.
            this.startActivityForResult(pickerIntent, 233);
         }

         this.finish();
      } else {
         this.setContentView(R.layout.activity_compress_image);
         StatusBarHelper.fitStatusBar(this, this.findViewById(R.id.compress_top_bar));
         this.previewView = this.findViewById(R.id.compress_preview);
         this.originalSizeText = this.findViewById(R.id.compress_original_size);
         this.estimateText = this.findViewById(R.id.compress_estimate);
         this.qualityText = this.findViewById(R.id.compress_quality_text);
         this.qualityBar = this.findViewById(R.id.compress_quality_bar);
         this.presetGroup = this.findViewById(R.id.compress_size_group);
         this.findViewById(R.id.compress_close).setOnClickListener(new CloseClickListener(this, 0));
         this.findViewById(R.id.compress_start).setOnClickListener(new CompressClickListener(this, 0));
         this.findViewById(R.id.compress_save).setOnClickListener(new SaveClickListener(this, 0));
         this.findViewById(R.id.compress_preset_small).setOnClickListener(new listeners.ClickDispatcher(this, 1));
         this.findViewById(R.id.compress_preset_hd).setOnClickListener(new PresetClickListener(this, 0));
         // Progress and label are set before the listener is attached, so this initial value does
         // not fire QualitySeekBarListener.
         this.qualityBar.setProgress(this.quality - 10);
         this.qualityText.setText(this.quality + "%");
         this.qualityBar.setOnSeekBarChangeListener(new QualitySeekBarListener(this));
         this.presetGroup.setOnCheckedChangeListener(new MaxSizeCheckedListener(this));
         // Queued as the first job, so startCompress tasks submitted later find the bitmap already
         // loaded.
         this.executor.execute(new tasks.ImageLoadRunnable(this, selectedPhotos, 1));
      }
   }

   @Override
   public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      // Granted: onCreate runs again and opens the picker. Denied: the tool closes.
      if (requestCode == 2 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
         this.recreate();
      } else {
         this.finish();
      }
   }

   @Override
   public final void onDestroy() {
      // shutdown still lets queued jobs run, the wait gives them up to one second, and shutdownNow
      // then drops whatever is still queued and interrupts the running job.
      this.executor.shutdown();

      try {
         this.executor.awaitTermination(1L, TimeUnit.SECONDS);
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
      }

      this.executor.shutdownNow();
      if (this.sourceBitmap != null && !this.sourceBitmap.isRecycled()) {
         this.sourceBitmap.recycle();
         // Nulling the fields makes startCompress skip any later call.
         this.sourceBitmap = null;
      }

      if (this.previewBitmap != null && !this.previewBitmap.isRecycled()) {
         this.previewBitmap.recycle();
         this.previewBitmap = null;
      }

      super.onDestroy();
   }

   public final File saveImage(byte[] data, String fileName) throws IOException {
      String path = null;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
         ContentResolver resolver = this.getContentResolver();
         ContentValues values = new ContentValues();
         // These keys are the MediaStore display name, MIME type and relative path columns, so the
         // file lands in Pictures/Compress.
         values.put("_display_name", fileName + ".jpg");
         values.put("mime_type", "image/jpeg");
         values.put("relative_path", Environment.DIRECTORY_PICTURES + File.separator + "Compress");
         Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
         // A failed insert returns null rather than throwing.
         if (uri == null) {
            return null;
         } else {
            OutputStream stream = resolver.openOutputStream(uri);
            if (stream == null) {
               if (stream != null) {
                  stream.close();
               }

               return null;
            } else {
               try {
                  stream.write(data);
                  stream.flush();
               } catch (Throwable error) {
                  try {
                     stream.close();
                  } catch (Throwable closeError) {
                     error.addSuppressed(closeError);
                  }

                  // A write failure still closes the stream, attaches any close error as
                  // suppressed, and rethrows to the caller.
                  throw error;
               }

               stream.close();

               try {
                  // If the content URI cannot be turned into a path, the error is printed and the
                  // path built from the folder and file name is returned instead.
                  path = UriPathResolver.getPath(this, uri);
               } catch (Exception e) {
                  e.printStackTrace();
               }

               if (!TextUtils.isEmpty(path)) {
                  return new File(path);
               } else {
                  return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                          "Compress" + File.separator + fileName + ".jpg");
               }
            }
         }
      } else {
         File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Compress");
         // Returns null when the folder is missing and cannot be created.
         if (!directory.exists() && !directory.mkdirs()) {
            return null;
         } else {
            File file = new File(directory, fileName + ".jpg");
            FileOutputStream output = new FileOutputStream(file);

            try {
               output.write(data);
               output.flush();
            } catch (Throwable error) {
               try {
                  output.close();
               } catch (Throwable closeError) {
                  error.addSuppressed(closeError);
               }

               throw error;
            }

            output.close();
            // The scan makes the new file visible to gallery apps; its callback is not used.
            MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, null);
            return file;
         }
      }
   }

   public final void startCompress() {
      if (this.sourceBitmap != null && !this.sourceBitmap.isRecycled()) {
         // taskId increments on every queued compression, so each CompressTask carries the current
         // quality, maxSide and a newer id than any earlier task.
         int requestId = this.taskId + 1;
         this.taskId = requestId;
         this.executor.execute(new CompressTask(this, this.quality, this.maxSide, requestId));
      }

   }
}
