/*
 * Collects the image paths once in onCreate and shows them in a three-column grid. One path comes
 * back through a tap, the done button in multi-select, the preview's select button, or a new
 * camera shot. Every route ends in deliver, which sets the result and finishes, opening a named
 * next screen first when one is given. Thumbnails and previews are decoded on one background
 * thread and posted to the main thread, where each target checks that it still shows the same path
 * before taking the bitmap. The result starts as cancelled, so leaving any other way reports no
 * pick.
 */
package com.weltario.psd.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weltario.camera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import helper.BitmapLoader;

/**
 * Picks photos from the device (MediaStore, or the Pictures and DCIM folders when the store has
 * none). Extras in: MAX_COUNT, PREVIEW_ENABLED, SHOW_CAMERA, NEXT_ACTIVITY (class name). Out:
 * SELECTED_PHOTOS = the first picked file's path, as the result and, when NEXT_ACTIVITY is given,
 * to that activity.
 */
public class PhotoPickerActivity extends AppCompatActivity {
    /**
     * Used both as the camera permission request code and as the capture request code; only
     * onActivityResult reads it back.
     */
    public static final int REQUEST_CAMERA = 1;
    /**
     * Number of grid columns. Cell height is also the grid width divided by this.
     */
    public static final int SPAN = 3;
    /**
     * Clamped to at least 1 in onCreate. At 1 a pick returns at once; above 1, picks toggle ticks
     * and the done button returns them.
     */
    public int maxCount = 1;
    public boolean previewEnabled;
    public boolean showCamera;
    public String nextActivity;
    /**
     * Every listed path, newest first. Grid positions index into it, shifted by one while the
     * camera cell is shown.
     */
    public final ArrayList<String> photos = new ArrayList<>();
    /**
     * Paths ticked in multi-select, in tick order, never more than maxCount.
     */
    public final ArrayList<String> selected = new ArrayList<>();
    /**
     * Target file of the last capture, checked for content when the camera returns.
     */
    public File cameraFile;
    public RecyclerView grid;
    public TextView doneView;
    public View previewPanel;
    public ImageView previewImage;
    /**
     * Path the preview panel shows. Background decodes compare against it, so a late result for an
     * earlier photo is dropped.
     */
    public String previewPath;
    /**
     * A single thread, so decodes run one at a time in request order.
     */
    public final ExecutorService thumbExecutor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so decoded bitmaps are applied on the thread that owns the views.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing or non-positive count becomes 1: MAX_COUNT 0 still gives single select.
        maxCount = Math.max(1, intent.getIntExtra("MAX_COUNT", 1));
        previewEnabled = intent.getBooleanExtra("PREVIEW_ENABLED", false);
        showCamera = intent.getBooleanExtra("SHOW_CAMERA", false);
        nextActivity = intent.getStringExtra("NEXT_ACTIVITY");
        // Set before anything else, so a back press or a finish without delivery reports
        // cancelled.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_photo_picker);
        grid = findViewById(R.id.picker_grid);
        doneView = findViewById(R.id.picker_done);
        previewPanel = findViewById(R.id.picker_preview);
        previewImage = findViewById(R.id.picker_preview_image);
        findViewById(R.id.picker_back).setOnClickListener(v -> onBackPressed());
        // deliver returns early on an empty list, so a done tap with no ticks does nothing.
        doneView.setOnClickListener(v -> deliver(selected));
        findViewById(R.id.picker_preview_select).setOnClickListener(v -> {
            previewPanel.setVisibility(View.GONE);
            // Select in the preview takes the same route as a tap without preview: single select
            // returns, multi-select toggles.
            choose(previewPath);
        });
        if (maxCount > 1) {
            doneView.setVisibility(View.VISIBLE);
        }
        // Shows 0 of maxCount and disables done before anything is ticked.
        updateDone();
        // Runs on the main thread and finishes before the empty view and the adapter are set, so
        // both see the full list.
        loadPhotos();
        // Depends on photos only; the camera cell still appears in the grid when showCamera is
        // set.
        findViewById(R.id.picker_empty).setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
        grid.setLayoutManager(new GridLayoutManager(this, SPAN));
        grid.setAdapter(new PhotoAdapter());
    }

    @Override
    public final void onBackPressed() {
        // Back first closes an open preview; only a second back leaves the picker as cancelled.
        if (previewPanel.getVisibility() == View.VISIBLE) {
            previewPanel.setVisibility(View.GONE);
            return;
        }
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public final void onDestroy() {
        // Queued decodes are dropped and the running one is interrupted, so no new work starts
        // after the screen goes.
        thumbExecutor.shutdownNow();
        super.onDestroy();
    }

    // 先查媒体库，查不到时扫描 Pictures 和 DCIM 目录
    public final void loadPhotos() {
        photos.clear();
        Cursor cursor = null;
        try {
            // Only the file path column is read, newest change first, which gives the grid its
            // newest-first order.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null,
                    MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with an empty path, or whose file is no longer on disk, are skipped.
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    photos.add(path);
                }
            }
        } catch (Exception e) {
            // A failed query, such as a SecurityException, keeps whatever was added so far; if
            // that is nothing, the folder scan below runs.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The scan runs only when the media store gave nothing, so the two sources are never
        // mixed.
        if (photos.isEmpty()) {
            ArrayList<File> files = new ArrayList<>();
            scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files, 0);
            scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files, 0);
            File[] sorted = files.toArray(new File[0]);
            // Comparing b before a sorts newest first, matching the media store's order.
            Arrays.sort(sorted, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            for (File f : sorted) {
                photos.add(f.getAbsolutePath());
            }
        }
    }

    /**
     * Collects files with an image extension below dir, depth first. Folders up to 8 levels below
     * the start are read; one 9 levels down is skipped.
     */
    private static void scan(File dir, ArrayList<File> out, int depth) {
        // A null dir, a level past the limit, or a folder that cannot be listed all give null and
        // end this branch.
        File[] children = dir == null || depth > 8 ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            if (f.isDirectory()) {
                scan(f, out, depth + 1);
            } else {
                // Lower-cased so that .JPG and .Jpeg match as well.
                String name = f.getName().toLowerCase();
                if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                        || name.endsWith(".webp") || name.endsWith(".bmp") || name.endsWith(".gif")) {
                    out.add(f);
                }
            }
        }
    }

    public final void onPhotoClick(String path) {
        if (previewEnabled) {
            previewPath = path;
            // Cleared first so the previously previewed photo is not shown while the new one
            // decodes.
            previewImage.setImageBitmap(null);
            previewPanel.setVisibility(View.VISIBLE);
            // The decoder is given the screen width but at least 512: 1080 on a 1080px-wide
            // screen, 512 on a 480px one.
            int side = Math.max(getResources().getDisplayMetrics().widthPixels, 512);
            thumbExecutor.execute(() -> {
                Bitmap b = decode(path, side);
                handler.post(() -> {
                    // Dropped if another photo was opened in the meantime or the activity is gone.
                    // b is null after a failed decode, which leaves the panel blank.
                    if (path.equals(previewPath) && !isDestroyed()) {
                        previewImage.setImageBitmap(b);
                    }
                });
            });
        } else {
            choose(path);
        }
    }

    // 单选时选中即返回；多选时切换勾选状态
    public final void choose(String path) {
        // Single select bypasses the ticked list and returns the one path at once.
        if (maxCount == 1) {
            ArrayList<String> one = new ArrayList<>();
            one.add(path);
            deliver(one);
            return;
        }
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() >= maxCount) {
            Toast.makeText(this, "最多选择" + maxCount + "张", Toast.LENGTH_SHORT).show();
        } else {
            selected.add(path);
        }
        updateDone();
        // The whole grid is rebound because only the path is known, not its position; each rebind
        // also queues new thumbnail decodes.
        grid.getAdapter().notifyDataSetChanged();
    }

    public final void updateDone() {
        // Two ticks out of four shows 完成(2/4). The button is enabled only while at least one path
        // is ticked.
        doneView.setText("完成(" + selected.size() + "/" + maxCount + ")");
        doneView.setEnabled(!selected.isEmpty());
    }

    public final void deliver(ArrayList<String> paths) {
        // An empty list returns here and the screen stays open.
        if (paths.isEmpty()) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("SELECTED_PHOTOS", paths.get(0));
        // When a next screen is named it is started with the same extras before this one finishes.
        // An unknown class name is only logged, and the result is still returned.
        if (!TextUtils.isEmpty(nextActivity)) {
            try {
                Intent next = new Intent(this, Class.forName(nextActivity));
                next.putExtras(data);
                startActivity(next);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        setResult(RESULT_OK, data);
        finish();
    }

    // 拍照：系统相机写入应用自己的图片目录
    public final void openCamera() {
        // Without camera permission, the tap asks for it and returns, starting nothing this time.
        if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "请先允许相机权限", Toast.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, REQUEST_CAMERA);
            return;
        }
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Returns when no installed app can handle the capture intent.
        if (capture.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // Pictures folder in the app's own external files; null when that storage is not
            // available.
            if (dir == null || (!dir.exists() && !dir.mkdirs())) {
                Toast.makeText(this, "无法创建照片文件", Toast.LENGTH_SHORT).show();
                return;
            }
            // The timestamp in the name gives each capture its own file.
            cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            // FileProvider turns the file into a content URI that the camera app may write to. The
            // authority must match the provider declared for this package, or this throws and the
            // catch below shows a toast.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile);
            capture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // The grants let the camera app write the photo into the URI.
            capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(capture, REQUEST_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed capture with a non-empty file is delivered, and it returns at once even
        // in multi-select. A missing or empty file is ignored.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && cameraFile != null
                && cameraFile.exists() && cameraFile.length() > 0) {
            ArrayList<String> one = new ArrayList<>();
            one.add(cameraFile.getAbsolutePath());
            deliver(one);
        }
    }

    /**
     * Returns null instead of throwing, even on OutOfMemoryError, so a bad or huge file leaves a
     * blank cell instead of ending the worker thread.
     */
    private Bitmap decode(String path, int side) {
        try {
            return BitmapLoader.decodeBitmap(this, path, side);
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }

    public final class PhotoAdapter extends RecyclerView.Adapter<PhotoHolder> {
        @Override
        public final PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_picker, parent, false);
            // Uses the grid's width once it is laid out, else the screen width. A 1080px width
            // gives cells 1080/3 = 360px high.
            int width = parent.getWidth() > 0 ? parent.getWidth() : getResources().getDisplayMetrics().widthPixels;
            view.getLayoutParams().height = width / SPAN;
            return new PhotoHolder(view);
        }

        @Override
        public final void onBindViewHolder(PhotoHolder holder, int position) {
            // With showCamera, position 0 is the camera cell and photos shift by one: position 5
            // shows photos[4].
            if (showCamera && position == 0) {
                // path is cleared so that a late thumbnail for this cell's previous photo is not
                // drawn here.
                holder.path = null;
                holder.image.setImageBitmap(null);
                holder.label.setText("拍照");
                holder.check.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(v -> openCamera());
                return;
            }
            String path = photos.get(showCamera ? position - 1 : position);
            holder.path = path;
            holder.label.setText("");
            // Cleared before the decode so a reused cell does not show its old photo.
            holder.image.setImageBitmap(null);
            holder.check.setVisibility(selected.contains(path) ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(v -> onPhotoClick(path));
            thumbExecutor.execute(() -> {
                Bitmap thumb = decode(path, 256);
                handler.post(() -> {
                    // Holders are reused while scrolling; the bitmap is set only if this holder
                    // still shows the same path.
                    if (path.equals(holder.path)) {
                        holder.image.setImageBitmap(thumb);
                    }
                });
            });
        }

        @Override
        public final int getItemCount() {
            // One extra cell for the camera entry when showCamera is set.
            return photos.size() + (showCamera ? 1 : 0);
        }
    }

    public static final class PhotoHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView label;
        public final TextView check;
        /**
         * Path currently bound, or null for the camera cell; posted thumbnail results are compared
         * against it.
         */
        public String path;

        public PhotoHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.picker_item_image);
            label = itemView.findViewById(R.id.picker_item_label);
            check = itemView.findViewById(R.id.picker_item_check);
        }
    }
}
