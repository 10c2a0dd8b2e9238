/*
 * Editing screen that loads the chosen photo into a WatermarkEraseView and saves the edited result
 * to the gallery. Buttons switch between erase and restore mode, undo and redo strokes, or reset
 * by reloading the photo. A seek bar sets the brush radius. Saving copies the result and writes it
 * on a plain background thread, and the screen closes only after a successful save.
 */
package com.weltario.camera.activity.tools;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.weltario.camera.R;

import helper.BitmapLoader;
import helper.StatusBarHelper;
import imaging.ImageSaver;

import java.io.File;

public class RemoveWatermarkEditActivity extends AppCompatActivity {
    public WatermarkEraseView eraseView;
    public SeekBar brushSeekBar;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_watermark_edit);
        StatusBarHelper.fitStatusBar(this, findViewById(R.id.rwe_top_bar));
        String selectPhotos = getIntent().getStringExtra("SELECTED_PHOTOS");
        // Without a path there is nothing to edit, so the screen closes right after the toast.
        if (TextUtils.isEmpty(selectPhotos)) {
            Toast.makeText(this, "未选择图片", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        eraseView = findViewById(R.id.eraseView);
        brushSeekBar = findViewById(R.id.brushSeekBar);
        findViewById(R.id.saveButton).setOnClickListener(v -> saveResult());
        findViewById(R.id.rwe_back).setOnClickListener(v -> finish());
        findViewById(R.id.restoreButton).setOnClickListener(v -> eraseView.setRestoreMode(true));
        findViewById(R.id.eraseButton).setOnClickListener(v -> eraseView.setRestoreMode(false));
        findViewById(R.id.undoButton).setOnClickListener(v -> eraseView.undo());
        // Reset decodes the photo again from its path and hands it to the view as a fresh source.
        findViewById(R.id.resetButton).setOnClickListener(v -> loadBitmap(selectPhotos));
        findViewById(R.id.rwe_redo).setOnClickListener(v -> eraseView.redo());
        brushSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                eraseView.setBrushRadius(progress + 10f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Applies the seek bar's initial position before the first stroke, since the listener
        // fires only on later changes.
        eraseView.setBrushRadius(brushSeekBar.getProgress() + 10f);
        loadBitmap(selectPhotos);
    }
    public final void setBrushSize(int value) {
        brushSeekBar.setProgress(value);
        eraseView.setBrushRadius(value + 10f);
    }
    // 把处理结果保存到相册（Pictures/RemoveWatermark），成功后关闭
    public final void saveResult() {
        Bitmap result = eraseView.getResultBitmap();
        if (result == null || result.isRecycled()) {
            Toast.makeText(this, "图片未加载", Toast.LENGTH_SHORT).show();
            return;
        }
        // An immutable snapshot, so that the background save works on its own pixels while the
        // user keeps editing; it is recycled once the save ends.
        Bitmap copy = result.copy(Bitmap.Config.ARGB_8888, false);
        new Thread(() -> {
            // The file name uses the current milliseconds and the album is RemoveWatermark; a null
            // result means the save failed.
            File file = ImageSaver.saveToGallery(this, copy, "IMG_" + System.currentTimeMillis(), "RemoveWatermark");
            copy.recycle();
            runOnUiThread(() -> {
                Toast.makeText(this, file != null ? "已保存到相册" : "保存失败", Toast.LENGTH_SHORT).show();
                // After a failed save the screen stays open, so the user can try again.
                if (file != null) {
                    finish();
                }
            });
        }).start();
    }

    private void loadBitmap(String imagePath) {
        try {
            // The decode is bounded by 1920, whatever the screen size.
            Bitmap bitmap = BitmapLoader.decodeBitmap(this, imagePath, 1920);
            if (bitmap == null) {
                Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            Bitmap orientedBitmap = BitmapLoader.applyOrientation(this, bitmap, imagePath);
            eraseView.setSourceBitmap(orientedBitmap);
            // The oriented bitmap is recycled as soon as it has been handed to eraseView, so
            // nothing in this class uses it afterwards.
            if (orientedBitmap != null && !orientedBitmap.isRecycled()) {
                orientedBitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
