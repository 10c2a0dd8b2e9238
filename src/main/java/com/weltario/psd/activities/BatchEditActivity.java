/*
 * Runs a batch-edit screen in which the user picks up to 20 images and previews filters and colour
 * adjustments on the first one. onCreate wires the views and opens the picker. onActivityResult
 * fills selectedPaths and starts LoadImagesTask, which decodes thumbnails and a downsampled copy
 * of the first image off the UI thread. onPostExecute then installs the thumbnail, filter and
 * adjustment adapters. Filter picks and adjustment changes rewrite filterConfig or adjustConfig,
 * buildConfigString joins them, and applyFilters renders the result into the preview. applyFilters
 * does nothing until sourceBitmap has been set. onDestroy cancels the task and recycles every
 * bitmap it still holds.
 */
package com.weltario.psd.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weltario.camera.R;
import com.weltario.camera.activity.tools.AdjustTabClickListener;
import com.weltario.camera.activity.tools.ConfirmClickListener2;
import com.weltario.camera.activity.tools.FilterTabClickListener;
import com.weltario.camera.activity.tools.PickClickListener;
import com.weltario.camera.activity.tools.ThumbnailClickListener;
import com.weltario.psd.adapters.AdjustAdapter;
import com.weltario.psd.adapters.FilterAdapter;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.SelectionCreator;

import callbacks.AdjustChangeListener;
import callbacks.FilterSelectionListener;
import engine.ImageLoaderEngine;
import filters.FilterCatalog;
import listeners.SeekBarChangeListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.wysaid.common.SharedContext;
import org.wysaid.nativePort.CGEImageHandler;

/**
 * 批量编辑活动 — 选取多张照片，在首张照片上预览滤镜与调色效果
 */
public class BatchEditActivity extends PolishBaseActivity
        implements FilterSelectionListener, AdjustChangeListener {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Picker order is kept, and index 0 is the image used as the preview source; LoadImagesTask
     * reads this list on its worker thread.
     */
    public ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * Replaced as a whole in onPostExecute; it holds one entry per selected path, and an entry may
     * be null.
     */
    public ArrayList<Bitmap> thumbnails = new ArrayList<>();
    public ArrayList<Bitmap> filterThumbs = new ArrayList<>();

    public ImageView previewImage;
    public RecyclerView thumbnailList;
    public RecyclerView filterList;
    public RecyclerView adjustList;
    public LinearLayout adjustPanel;
    public SeekBar seekBar;
    public ProgressBar progressBar;
    public TextView tipText, pickButton, countText;
    public TextView filterTab, adjustTab;

    /**
     * Decoded once from the first path; applyFilters renders into a separate bitmap, so this stays
     * the unfiltered base for every re-render.
     */
    public Bitmap sourceBitmap;
    /**
     * An empty string means no filter or no adjustment; buildConfigString skips empty parts.
     */
    public String filterConfig = "";
    public String adjustConfig = "";
    public AdjustAdapter adjustAdapter;

    public LoadImagesTask loadTask;

    // ═══════════════════════════════════════════
    //  生命周期
    // ═══════════════════════════════════════════

    @SuppressLint("WrongConstant")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_batch_edit);

        // Views are looked up first because the layout and listener setup dereference these
        // fields; the picker opens last.
        initViews();
        setRecyclerViewsDefaultLayout();
        initListeners();
        launchSystemGalleryPicker();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so adapters are not
        // installed on a destroyed activity.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        // Null entries from failed decodes are skipped before recycling frees pixel memory.
        for (Bitmap b : thumbnails) {
            if (b != null && !b.isRecycled()) b.recycle();
        }
        thumbnails.clear();
        for (Bitmap b : filterThumbs) {
            if (b != null && !b.isRecycled()) b.recycle();
        }
        filterThumbs.clear();
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
    }

    // ═══════════════════════════════════════════
    //  初始化
    // ═══════════════════════════════════════════

    private void initViews() {
        previewImage = findViewById(R.id.previewImage);
        thumbnailList = findViewById(R.id.thumbnailList);
        filterList = findViewById(R.id.filterList);
        adjustList = findViewById(R.id.adjustList);
        adjustPanel = findViewById(R.id.adjustPanel);
        seekBar = findViewById(R.id.seek_bar);
        progressBar = findViewById(R.id.progressBar);
        tipText = findViewById(R.id.tip_text);
        pickButton = findViewById(R.id.pickButton);
        countText = findViewById(R.id.countText);
        filterTab = findViewById(R.id.filterTab);
        adjustTab = findViewById(R.id.adjustTab);
    }

    private void setRecyclerViewsDefaultLayout() {
        thumbnailList.setLayoutManager(new LinearLayoutManager(
                this, LinearLayoutManager.HORIZONTAL, false));
        filterList.setLayoutManager(new LinearLayoutManager(
                this, LinearLayoutManager.HORIZONTAL, false));
        adjustList.setLayoutManager(new LinearLayoutManager(
                this, LinearLayoutManager.HORIZONTAL, false));
    }

    private void initListeners() {
        View backBtn = findViewById(R.id.backButton);
        backBtn.setOnClickListener(new ConfirmClickListener2(this, 2));

        filterTab.setOnClickListener(new FilterTabClickListener(this, 2));
        adjustTab.setOnClickListener(new AdjustTabClickListener(this, 2));
        pickButton.setOnClickListener(new PickClickListener(this, 1));

        seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
    }

    public final void launchSystemGalleryPicker() {
        // 打开图片选择器，最多选取 20 张
        try {
            SelectionCreator creator = Matisse.from(this).choose(MimeType.ofImage());
            creator.maxSelectable(20);
            creator.countable(true);
            creator.restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            creator.thumbnailScale(0.85f);
            creator.imageEngine(new ImageLoaderEngine());

            // The same 2001 is checked in onActivityResult; changing one without the other means
            // every result is ignored.
            int REQUEST_CODE = 2001;
            creator.forResult(REQUEST_CODE);
        } catch (Exception e) {
            // If the picker cannot be opened, the activity closes, since there is nothing to edit.
            e.printStackTrace();
            Toast.makeText(this, "无法打开相册", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2001 && resultCode == RESULT_OK && data != null) {
            // The URI list is read up front but used only when the path list is missing or empty.
            List<Uri> selectedUris = data.getParcelableArrayListExtra("extra_result_selection");

            // 从选择结果中获取文件路径
            List<String> picturePaths = data.getStringArrayListExtra(
                    "extra_result_selection_path");

            if (picturePaths != null && !picturePaths.isEmpty()) {
                // 记录所有返回的路径
                selectedPaths.clear();
                selectedPaths.addAll(picturePaths);
                countText.setText(selectedPaths.size() + "张照片");

                // 加载图片
                loadTask = new LoadImagesTask();
                loadTask.execute();
            } else if (selectedUris != null && !selectedUris.isEmpty()) {
                // 没有路径时，通过 URI 查询文件路径
                selectedPaths.clear();
                for (Uri uri : selectedUris) {
                    String path = null;
                    try {
                        // MediaStore's DATA column holds a file path; if the column is absent,
                        // getColumnIndex gives -1 and the path stays null.
                        String[] projection = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver()
                                .query(uri, projection, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int columnIndex = cursor
                                    .getColumnIndex(MediaStore.Images.Media.DATA);
                            path = columnIndex >= 0 ? cursor.getString(columnIndex) : null;
                            // The cursor is closed on both branches; an exception during the query
                            // leaves path null, so that URI is dropped.
                            cursor.close();
                        } else if (cursor != null) {
                            cursor.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // URIs that resolve to no path are skipped, so the count shown can be lower
                    // than the number picked.
                    if (path != null) {
                        selectedPaths.add(path);
                    }
                }
                countText.setText(selectedPaths.size() + "张照片");
                // 加载图片
                loadTask = new LoadImagesTask();
                loadTask.execute();
            }

            // Also reached when neither result list had entries, so an empty pick shows a toast
            // and closes the screen.
            if (selectedPaths.isEmpty()) {
                Toast.makeText(this, "未选择照片", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else if (requestCode == 2001) {
            // Any other result code for this request, such as a cancel, closes the activity.
            finish();
        }
    }

    // ═══════════════════════════════════════════
    //  加载图片
    // ═══════════════════════════════════════════

    public final class LoadImagesTask extends AsyncTask<Void, Void, Void> {
        /**
         * Built on the worker thread and handed to the activity in onPostExecute, so the adapters
         * of an earlier pick never see their lists change.
         */
        public ArrayList<Bitmap> loadedThumbnails = new ArrayList<>();
        public ArrayList<Bitmap> loadedFilterThumbs = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... voids) {
            // 加载缩略图列表
            for (String path : selectedPaths) {
                try {
                    // A decode that throws adds a null entry, keeping loadedThumbnails
                    // index-aligned with selectedPaths.
                    android.graphics.Bitmap bmp = BitmapFactory.decodeFile(path);
                    android.graphics.Bitmap thumb = ThumbnailUtils
                            .extractThumbnail(bmp, 100, 100);
                    loadedThumbnails.add(thumb);
                } catch (Exception e) {
                    loadedThumbnails.add(null);
                }
            }

            // 加载第一张作为预览源
            if (!selectedPaths.isEmpty()) {
                // Two-pass decode: the first pass reads only outWidth and outHeight without
                // allocating pixels, and the second decodes with the computed inSampleSize.
                android.graphics.BitmapFactory.Options o = new android.graphics.BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(selectedPaths.get(0), o);

                o.inJustDecodeBounds = false;
                o.inSampleSize = computeSampleSize(BatchEditActivity.this, o);
                // Written on the worker thread; the UI thread reads it after onPostExecute.
                sourceBitmap = BitmapFactory.decodeFile(selectedPaths.get(0), o);
            }

            // 生成滤镜缩略图
            if (sourceBitmap != null) {
                // A 100x100 centre crop of the preview source is the common base for every filter
                // thumbnail.
                android.graphics.Bitmap thumb = ThumbnailUtils
                        .extractThumbnail(sourceBitmap, 100, 100);
                loadedFilterThumbs.addAll(FilterCatalog.createFilterThumbnails(thumb));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The lists are swapped on the UI thread only after decoding has finished.
            thumbnails = loadedThumbnails;
            filterThumbs = loadedFilterThumbs;

            // 缩略图列表
            thumbnailList.setAdapter(new ThumbnailAdapter(thumbnails));

            // 滤镜列表
            if (!filterThumbs.isEmpty()) {
                // The filter list is left without an adapter when the preview source failed to
                // decode.
                filterList.setAdapter(new FilterAdapter(
                        filterThumbs,
                        BatchEditActivity.this,
                        getApplicationContext(),
                        Arrays.asList(FilterCatalog.FILTERS)));
            }

            // 调色列表
            adjustAdapter = new AdjustAdapter(getApplicationContext(), BatchEditActivity.this);
            adjustList.setAdapter(adjustAdapter);
            // Starts from the adapter's current item values, and filterConfig is cleared, so each
            // new pick begins with no filter.
            adjustConfig = adjustAdapter.buildConfig();
            filterConfig = "";

            // 设置预览
            if (sourceBitmap != null) {
                previewImage.setImageBitmap(sourceBitmap);
            }
        }
    }

    /**
     * Doubles the sample size while both halved sides still reach 800. For 4000x3000, the halves
     * are 2000 and 1500; at 1 both are >= 800, so it becomes 2; at 2 they are 1000 and 750, which
     * stops the loop, and the image decodes at 2000x1500. A 1000x600 image enters the check but
     * never loops, so it stays at 1.
     */
    public static int computeSampleSize(BatchEditActivity batchEditActivity, BitmapFactory.Options o) {
        int sampleSize = 1;
        final int maxSize = 800;
        if (o.outHeight > maxSize || o.outWidth > maxSize) {
            final int halfHeight = o.outHeight / 2;
            final int halfWidth = o.outWidth / 2;
            while ((halfHeight / sampleSize) >= maxSize && (halfWidth / sampleSize) >= maxSize) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }

    // ═══════════════════════════════════════════
    //  缩略图适配器
    // ═══════════════════════════════════════════

    public final class ThumbnailAdapter extends RecyclerView.Adapter {
        public List<Bitmap> thumbnails;
        /**
         * onBindViewHolder compares each position with this value to choose the accent or grey
         * background.
         */
        public int selectedPosition = 0;

        public ThumbnailAdapter(List<Bitmap> thumbnails) {
            this.thumbnails = thumbnails;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(
                @NonNull ViewGroup parent, int viewType) {
            ImageView iv = new ImageView(BatchEditActivity.this);
            // Sizes are raw pixels, not dp, so thumbnails look smaller on denser screens.
            iv.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
            iv.setPadding(4, 4, 4, 4);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return new ThumbnailHolder(iv);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder h = (ThumbnailHolder) holder;
            Bitmap thumb = thumbnails.get(position);
            if (thumb != null) {
                h.imageView.setImageBitmap(thumb);
            } else {
                // Clears any image left from a recycled holder when this entry failed to decode.
                h.imageView.setImageDrawable(null);
            }
            // 高亮选中
            h.imageView.setBackgroundColor(position == selectedPosition
                    ? getResources().getColor(R.color.colorAccent)
                    : getResources().getColor(R.color.colorGrayLight));
        }

        @Override
        public int getItemCount() {
            return thumbnails.size();
        }

        public final class ThumbnailHolder extends RecyclerView.ViewHolder {
            public static final int DEFAULT_ZERO = 0;
            public ImageView imageView;

            public ThumbnailHolder(ImageView imageView) {
                super(imageView);
                this.imageView = imageView;
                imageView.setOnClickListener(new ThumbnailClickListener(this, 1));
            }

            /**
             * Gives code that holds only the holder access to the enclosing adapter instance.
             */
            public final ThumbnailAdapter outerAdapter() {
                return ThumbnailAdapter.this;
            }
        }
    }

    // ═══════════════════════════════════════════
    //  FilterSelectionListener
    // ═══════════════════════════════════════════

    @Override
    public final void onFilterSelected(String config) {
        // Only the filter part is replaced; the current adjustments are kept and combined on
        // re-render.
        filterConfig = config;
        applyFilters();
    }

    // ═══════════════════════════════════════════
    //  AdjustChangeListener
    // ═══════════════════════════════════════════

    @Override
    public final void onAdjustChanged(AdjustAdapter.AdjustItem item) {
        // Maps the item value onto 0..100; with min -1, max 1 and value 0, this gives (1/2)*100 =
        // 50.
        float progress = (item.value - item.min) / (item.max - item.min) * 100;
        seekBar.setProgress((int) progress);
        // The whole adjustment string is rebuilt from the adapter, not patched with the single
        // changed item.
        adjustConfig = adjustAdapter.buildConfig();
        applyFilters();
    }

    // ═══════════════════════════════════════════
    //  Tab 切换
    // ═══════════════════════════════════════════

    public final void switchTab(int tab) {
        // Tab 0 shows filters and tab 1 the adjustment panel; any other value hides both.
        filterList.setVisibility(tab == 0 ? View.VISIBLE : View.GONE);
        adjustPanel.setVisibility(tab == 1 ? View.VISIBLE : View.GONE);

        filterTab.setTextColor(tab == 0 ? getResources().getColor(R.color.colorAccent)
                : getResources().getColor(R.color.white));
        adjustTab.setTextColor(tab == 1 ? getResources().getColor(R.color.colorAccent)
                : getResources().getColor(R.color.white));
    }

    // ═══════════════════════════════════════════
    //  滤镜应用引擎
    // ═══════════════════════════════════════════

    public final String buildConfigString() {
        // A filter "A" with an adjustment "B" gives "A B"; a single non-empty part is returned
        // alone, and two empty parts give "".
        StringBuilder sb = new StringBuilder();
        if (!filterConfig.isEmpty()) {
            sb.append(filterConfig);
        }
        if (!adjustConfig.isEmpty()) {
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(adjustConfig);
        }
        return sb.toString();
    }

    public final void applyFilters() {
        if (sourceBitmap == null) {
            return;
        }
        try {
            // A fresh GL context is created and made current on the calling thread for each
            // render, before the handler is initialised.
            SharedContext context = SharedContext.create();
            context.makeCurrent();

            CGEImageHandler handler = new CGEImageHandler();
            handler.initWithBitmap(sourceBitmap);
            handler.setFilterWithConfig(buildConfigString());
            handler.processFilters();
            android.graphics.Bitmap result = handler.getResultBitmap();

            // Both released only after the result bitmap has been read out.
            handler.release();
            context.release();

            // A null result leaves the previous preview on screen.
            if (result != null) {
                previewImage.setImageBitmap(result);
            }
        } catch (Exception e) {
            // Failures are only printed; the preview keeps its last image.
            e.printStackTrace();
        }
    }
}
