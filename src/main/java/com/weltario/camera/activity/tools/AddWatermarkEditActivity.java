/*
 * Editor that stamps text onto one photo. The photo is decoded by PhotoLoadRunnable on a single
 * background thread. Any change to the text, size or opacity then calls renderPreview, which
 * queues a WatermarkRenderTask on that same thread. Saving draws a full-size copy on that thread
 * and writes it to the gallery. Because the executor has one thread, the load, renders and saves
 * run strictly in the order they were queued.
 */
package com.weltario.camera.activity.tools;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.weltario.camera.R;

import helper.StatusBarHelper;
import imaging.ImageSaver;

import java.io.File;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class AddWatermarkEditActivity extends AppCompatActivity {
   public ImageView previewView;
   public EditText textInput;
   public SeekBar sizeBar;
   public SeekBar opacityBar;
   public Bitmap sourceBitmap;
   public Bitmap resultBitmap;
   public int colorIndex = -1;
   public int positionIndex = 2;
   public int renderId;
   /**
    * A single worker keeps the load, renders and saves from overlapping on sourceBitmap.
    */
   public final ExecutorService executor = Executors.newSingleThreadExecutor();

   // 高亮选中的选项按钮，其余恢复默认背景
   public final void highlightColor(int selectedId) {
      // Only these four buttons are recolored: the selected one gets an opaque accent and the rest
      // a translucent white.
      int[] optionIds = new int[]{R.id.awe_color_white, R.id.awe_color_black, R.id.awe_color_gray, R.id.awe_color_red};

      for(int index = 0; index < optionIds.length; ++index) {
         int optionId = optionIds[index];
         View optionView = this.findViewById(optionId);
         int background;
         if (optionId == selectedId) {
            background = 0xFF3DDC97;
         } else {
            background = 0x33FFFFFF;
         }

         optionView.setBackgroundColor(background);
      }

   }

   @Override
   public final void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_add_watermark_edit);
      StatusBarHelper.fitStatusBar(this, this.findViewById(R.id.awe_top_bar));
      String selectedPhotos = this.getIntent().getStringExtra("SELECTED_PHOTOS");
      // A missing or empty photo string shows a toast and closes without inflating any controls
      // beyond the layout.
      if (TextUtils.isEmpty(selectedPhotos)) {
         Toast.makeText(this, "未选择图片", Toast.LENGTH_SHORT).show();
         this.finish();
      } else {
         this.previewView = this.findViewById(R.id.awe_preview);
         this.textInput = this.findViewById(R.id.awe_text_input);
         this.sizeBar = this.findViewById(R.id.awe_size_bar);
         this.opacityBar = this.findViewById(R.id.awe_opacity_bar);
         this.findViewById(R.id.awe_back).setOnClickListener(new BackClickListener(this, 0));
         this.findViewById(R.id.awe_save).setOnClickListener(new ActionClickListener(this, 0));
         this.textInput.setText("仅供办理业务使用");
         // The listener is attached after the default text is set, so that text does not trigger a
         // render; it also could not, since renderPreview skips calls until the bitmap exists.
         this.textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
               renderPreview();
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public final void afterTextChanged(Editable s) {}
         });

         SeekBar.OnSeekBarChangeListener previewUpdater = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
               renderPreview();
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {}
         };
         this.sizeBar.setOnSeekBarChangeListener(previewUpdater);
         this.opacityBar.setOnSeekBarChangeListener(previewUpdater);
         this.findViewById(R.id.awe_confirm).setOnClickListener(new ConfirmClickListener(this, 0));
         this.findViewById(R.id.awe_position).setOnClickListener(new PositionClickListener(this, 0));
         this.findViewById(R.id.awe_tab_style).setOnClickListener(new FilterTabClickListener(this, 0));
         this.findViewById(R.id.awe_tab_adjust).setOnClickListener(new AdjustTabClickListener(this, 0));
         this.findViewById(R.id.awe_color_white).setOnClickListener(new PickClickListener(this, 0));
         this.findViewById(R.id.awe_color_black).setOnClickListener(new CropClickListener(this, 0));
         this.findViewById(R.id.awe_color_gray).setOnClickListener(new GrayColorClickListener(this, 0));
         this.findViewById(R.id.awe_color_red).setOnClickListener(new RedColorClickListener(this, 0));
         // The gray option is highlighted at start while colorIndex is still -1; both values are
         // passed to the renderer as they are.
         this.highlightColor(R.id.awe_color_gray);
         // Queued as the first job, so any render or save queued later runs after the photo has
         // loaded.
         this.executor.execute(new PhotoLoadRunnable(this, selectedPhotos, 1));
      }
   }

   @Override
   public final void onDestroy() {
      // shutdownNow drops queued jobs; a running load, render or save does not stop for the
      // interrupt, so the bitmaps below are recycled only once it has ended.
      this.executor.shutdownNow();

      try {
         // Blocks the main thread until the current job ends; an interrupt during the wait is
         // restored on the thread and the bitmaps are recycled anyway.
         this.executor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
      }

      if (this.sourceBitmap != null && !this.sourceBitmap.isRecycled()) {
         this.sourceBitmap.recycle();
      }

      if (this.resultBitmap != null && !this.resultBitmap.isRecycled()) {
         this.resultBitmap.recycle();
      }

      super.onDestroy();
   }

   // 按当前设置画好水印后保存到相册（Pictures/Watermark）；finishAfter 为真时保存成功后关闭
   public final void saveWatermark(boolean finishAfter) {
      if (this.sourceBitmap == null || this.sourceBitmap.isRecycled()) {
         Toast.makeText(this, "图片未加载", Toast.LENGTH_SHORT).show();
         return;
      }
      // Settings are read here on the UI thread and captured as values, so the background job does
      // not touch the views.
      String text = this.textInput.getText() != null ? this.textInput.getText().toString() : "";
      // textSize is the bar progress plus 12, e.g. progress 30 gives 42. opacity is 100 minus the
      // progress with a floor of 10, e.g. progress 20 gives 80 and progress 95 gives 10.
      int textSize = Math.max(12, this.sizeBar.getProgress() + 12);
      int opacity = Math.max(10, 100 - this.opacityBar.getProgress());
      int color = this.colorIndex;
      int position = this.positionIndex;
      this.executor.execute(() -> {
         Bitmap out = WatermarkRenderTask.draw(this.sourceBitmap, text, textSize, opacity, color, position);
         // saveToGallery returns null on failure, and that null chooses the failure toast below.
         File file = ImageSaver.saveToGallery(this, out, "WATERMARK_" + System.currentTimeMillis(), "Watermark");
         // The full-size render is recycled right after saving, since only the file is kept.
         out.recycle();
         this.runOnUiThread(() -> {
            Toast.makeText(this, file != null ? "已保存到相册" : "保存失败", Toast.LENGTH_SHORT).show();
            // The screen closes only when saving succeeded and finishAfter is true; otherwise it
            // stays open.
            if (file != null && finishAfter) {
               this.finish();
            }
         });
      });
   }

   public final void renderPreview() {
      if (this.sourceBitmap != null && !this.sourceBitmap.isRecycled()) {
         // renderId counts preview requests, and each task carries the id it was queued with, so
         // later requests always have larger ids.
         int requestId = this.renderId + 1;
         this.renderId = requestId;
         String text;
         if (this.textInput.getText() != null) {
            text = this.textInput.getText().toString();
         } else {
            text = "";
         }

         // Uses the same size and opacity formulas as saveWatermark, so the preview matches the
         // saved result.
         int textSize = Math.max(12, this.sizeBar.getProgress() + 12);
         int opacity = Math.max(10, 100 - this.opacityBar.getProgress());
         int color = this.colorIndex;
         int position = this.positionIndex;
         this.executor.execute(new WatermarkRenderTask(this, text, textSize, opacity, color, position, requestId));
      }

   }
}
