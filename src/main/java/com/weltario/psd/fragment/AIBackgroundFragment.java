/*
 * Runs a full-screen dialog that separates a person from sourceBitmap and lets the user put them
 * on a new background. When the view is created, BackgroundTask segments a reduced copy of the
 * image off the main thread, scales and smooths the mask, and stores the masked subject in
 * cutoutBitmap. Each background choice (solid fill, blurred original or a picked PNG) builds a new
 * bitmap, draws cutoutBitmap over it at the origin and passes it to showResult, which recycles the
 * previous result. sourceBitmap must be set before the view is created, and the hosting activity
 * must implement BackgroundListener because onCreateView casts it.
 */
package com.weltario.psd.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.LayoutInflater;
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
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weltario.camera.R;
import com.weltario.psd.adapters.BackgroundAdapter;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.io.InputStream;
import java.util.EnumSet;

import data.BackgroundItem;

import imaging.BitmapScaler;

import matting.AlphaMatteComposer;

import segmentation.PortraitSegmenter;

/**
 * Passes itself as the selection callback to both color adapters, so picks from either list come
 * back to this fragment.
 */
public class AIBackgroundFragment extends DialogFragment implements BackgroundAdapter.BackgroundSelectListener {

    /**
     * Reassigned from the hosting activity each time the view is created.
     */
    public BackgroundListener listener;
    /**
     * Read by the task, the blur path and the custom-image path for its size and pixels; nothing
     * in this class recycles it.
     */
    public Bitmap sourceBitmap; // 原始 Bitmap
    /**
     * The composite currently on screen; it changes only through showResult.
     */
    public Bitmap resultBitmap;
    /**
     * Despite its name, it holds the segmentation mask: first the raw segmenter output, then that
     * mask scaled to the source size and box-smoothed.
     */
    public Bitmap blurredBitmap;
    /**
     * Subject pixels with the smoothed mask applied; every background mode draws it at (0, 0), so
     * it lines up with backgrounds sized like sourceBitmap.
     */
    public Bitmap cutoutBitmap;
    public RecyclerView solidColorList, gradientColorList;
    public LinearLayout solidColorPanel, blurPanel;
    public SeekBar blurSeekBar;
    public TextView blurLabel, tabBlur, tabGradient, tabSolid, tabCustom;
    public ImageView resultView, applyButton;
    public ProgressBar progressBar;
    /**
     * Set from the seek bar; applyBlur clamps it to 0.1–25, so 0 becomes 0.1 and 40 becomes 25.
     */
    public int blurRadius = 10;
    /**
     * The segmentation run started from onCreateView; onDestroy waits on it before recycling its
     * outputs.
     */
    public BackgroundTask task;
    /**
     * Type code for the solid color items; the gradient items use 1.
     */
    public static final int DEFAULT_TYPE = 0;

    /**
     * Builds the blur background from sourceBitmap and draws the subject over it. The blur runs on
     * a quarter-size copy: a 1200×800 source is blurred at 300×200 and then stretched back with
     * filtering, so the visible blur is about four times the clamped radius.
     */
    public final void applyBlur() {
        Bitmap bitmapToBlur = sourceBitmap;
        if (bitmapToBlur == null || cutoutBitmap == null) return;

        float radius = blurRadius;
        Bitmap bitmapResult;
        if (bitmapToBlur == null) {
            bitmapResult = null;
        } else {
            try {
                // 1. 先将 Bitmap 缩小到 1/4 再模糊，减少内存占用
                int smallW = Math.max(1, bitmapToBlur.getWidth() / 4);
                // Both sides are divided by 4 and floored at 1, so an image 3 pixels wide still
                // gets a copy 1 pixel wide instead of width 0.
                int smallH = Math.max(1, bitmapToBlur.getHeight() / 4);
                // Unfiltered downscaling is enough here because the detail it drops is blurred
                // away anyway.
                Bitmap src = Bitmap.createScaledBitmap(bitmapToBlur, smallW, smallH, false);

                RenderScript rs = RenderScript.create(getContext());
                Allocation input = Allocation.createFromBitmap(rs, src);
                Allocation output = Allocation.createTyped(rs, input.getType());

                // U8_4 selects the four-channel 8-bit variant of the blur intrinsic.
                ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                // blur 半径限制在 0.1 ~ 25 之间
                blurScript.setRadius(Math.max(0.1f, Math.min(radius, 25f)));
                blurScript.setInput(input);
                blurScript.forEach(output);
                // The blurred pixels are written back into the small bitmap, which then serves as
                // the source for upscaling.
                output.copyTo(src);

                // The RenderScript objects are released once the pixels have been copied out.
                input.destroy();
                output.destroy();
                blurScript.destroy();
                rs.destroy();

                // 2. 将缩小的处理结果平滑拉伸回原尺寸，利用平滑缩放效果帮助模糊，节省 16 倍内存
                bitmapResult = Bitmap.createScaledBitmap(src, bitmapToBlur.getWidth(), bitmapToBlur.getHeight(), true);
            } catch (Exception e) {
                e.printStackTrace();
                // On any failure a mutable copy of the unblurred source is used, so the subject is
                // still drawn over the original image and the Canvas below can draw into it.
                bitmapResult = bitmapToBlur.copy(bitmapToBlur.getConfig(), true);
            }
        }
        // ===== 最终安全检查 =====
        if (bitmapResult == null) return;

        // 在模糊后的背景上叠加人物
        Canvas canvas = new Canvas(bitmapResult);

        // SRC_OVER blends the subject by its mask alpha, so where the mask is transparent the
        // background shows through.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        canvas.drawBitmap(cutoutBitmap, 0, 0, paint);

        // The bitmap is newly created on every path, so showResult can later recycle it without
        // touching sourceBitmap.
        showResult(bitmapResult);
    }

    // 纯色背景
    public final void fillBackground(int color) {
        // Does nothing until segmentation has produced cutoutBitmap.
        if (sourceBitmap == null || cutoutBitmap == null) return;

        // A new bitmap the size of sourceBitmap for each pick, so every color choice gives
        // showResult its own bitmap to own.
        Bitmap backgroundBitmap = Bitmap.createBitmap(
                sourceBitmap.getWidth(),
                sourceBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(backgroundBitmap);
        canvas.drawColor(color); // 填充背景色

        // 叠加人物
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        canvas.drawBitmap(cutoutBitmap, 0, 0, paint);

        showResult(backgroundBitmap);
    }

    /**
     * Tab 0 shows the solid list, 1 the gradient list, 2 the blur panel and 3 the solidColorPanel,
     * and the matching label is highlighted. Any other index hides all four panels and turns all
     * labels white.
     */
    public final void switchTab(int tabIndex) {
        solidColorList.setVisibility(tabIndex == 0 ? View.VISIBLE : View.GONE);
        gradientColorList.setVisibility(tabIndex == 1 ? View.VISIBLE : View.GONE);
        solidColorPanel.setVisibility(tabIndex == 3 ? View.VISIBLE : View.GONE);
        blurPanel.setVisibility(tabIndex == 2 ? View.VISIBLE : View.GONE);

        tabSolid.setTextColor(tabIndex == 0 ? getResources().getColor(R.color.colorHighlight) : getResources().getColor(R.color.white));
        tabGradient.setTextColor(tabIndex == 1 ? getResources().getColor(R.color.colorHighlight) : getResources().getColor(R.color.white));
        tabBlur.setTextColor(tabIndex == 2 ? getResources().getColor(R.color.colorHighlight) : getResources().getColor(R.color.white));
        tabCustom.setTextColor(tabIndex == 3 ? getResources().getColor(R.color.colorHighlight) : getResources().getColor(R.color.white));

        // Only the blur tab renders when it is selected, using the current blurRadius; the other
        // tabs wait for a pick.
        if (tabIndex == 2 && cutoutBitmap != null) {
            applyBlur();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the fade style on the dialog window once the host activity exists.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.dialog_fadin_fadout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 matches the request code given to Matisse; the chosen URIs come back under the
        // extra key read below.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK && data != null) {
            try {
                java.util.ArrayList<Uri> resultUris = data.getParcelableArrayListExtra("extra_result_selection");
                if (!resultUris.isEmpty()) {
                    Uri imageUri = resultUris.get(0);
                    
                    // 1. 先仅读取图片尺寸信息
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // The first pass reads only the image size, without allocating pixels.
                    opts.inJustDecodeBounds = true;
                    // Each decode opens its own stream because the bounds pass consumes the first
                    // one.
                    InputStream isBounds = getContext().getContentResolver().openInputStream(imageUri);
                    BitmapFactory.decodeStream(isBounds, null, opts);
                    if (isBounds != null) isBounds.close();
                    
                    // 2. 计算合适的下采样倍率
                    int targetWidth = sourceBitmap.getWidth();
                    int targetHeight = sourceBitmap.getHeight();
                    int sampleSize = 1;
                    // Example: a 4000×3000 pick for a 1000×800 source gives ratios 4 and 3, so
                    // sampleSize 4 decodes about 1000×750. If only one side is larger, e.g.
                    // 1200×700, both ratios are at most 1 and the image decodes at full size.
                    if (opts.outWidth > targetWidth || opts.outHeight > targetHeight) {
                        int ratioW = opts.outWidth / targetWidth;
                        int ratioH = opts.outHeight / targetHeight;
                        sampleSize = Math.max(ratioW, ratioH);
                    }
                    
                    // 3. 正式解码选中的用户图片
                    opts.inJustDecodeBounds = false;
                    opts.inSampleSize = sampleSize;
                    opts.inMutable = true;
                    InputStream is = getContext().getContentResolver().openInputStream(imageUri);
                    Bitmap selectedBitmap = BitmapFactory.decodeStream(is, null, opts);
                    if (is != null) is.close();
                    
                    // A stream that cannot be decoded gives null and leaves the current result
                    // unchanged.
                    if (selectedBitmap == null) return;
                    
                    // 4. 缩放到目标背景尺寸
                    Bitmap scaledUserBitmap = Bitmap.createScaledBitmap(selectedBitmap, targetWidth, targetHeight, true);
                    // The decoded image is first scaled to exactly the source size, ignoring
                    // aspect ratio, so the cutout stays aligned at the origin. Without a cutout,
                    // nothing is shown.
                    if (cutoutBitmap != null) {
                        Canvas canvas = new Canvas(scaledUserBitmap);
                        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
                        canvas.drawBitmap(cutoutBitmap, 0, 0, paint);
                        showResult(scaledUserBitmap);
                    }
                }
            } catch (Exception e) {
                // A failure while opening, decoding or scaling shows a short toast and leaves the
                // previous result on screen.
                e.printStackTrace();
                Toast.makeText(getContext(), "\u56fe\u7247\u52a0\u8f7d\u5931\u8d25", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the bitmaps and the task across activity recreation, so
        // onDestroy runs only when the fragment itself is removed.
        setRetainInstance(true);
    }

    @SuppressLint("WrongConstant")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Window features must be requested before the dialog's content is set, which happens
        // after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        View view = inflater.inflate(R.layout.dialog_ai_background, container, false);

        resultView = view.findViewById(R.id.resultImage);
        ImageView back = view.findViewById(R.id.iv_back);
        progressBar = view.findViewById(R.id.progress);

        solidColorList = view.findViewById(R.id.solidColorList);
        gradientColorList = view.findViewById(R.id.gradientColorList);
        solidColorPanel = view.findViewById(R.id.solidColorPanel);
        blurPanel = view.findViewById(R.id.blurPanel);
        blurSeekBar = view.findViewById(R.id.blurSeekBar);
        blurLabel = view.findViewById(R.id.blurLabel);
        applyButton = view.findViewById(R.id.applyButton);
        tabSolid = view.findViewById(R.id.tabSolid);
        tabGradient = view.findViewById(R.id.tabGradient);
        tabBlur = view.findViewById(R.id.tabBlur);
        tabCustom = view.findViewById(R.id.tabCustom);

        solidColorList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        solidColorList.setHasFixedSize(true);

        // Solid items repeat one color as both the start and the end color.
        BackgroundItem[] solidColors = new BackgroundItem[]{
                new BackgroundItem(DEFAULT_TYPE, Color.WHITE, Color.WHITE),
                new BackgroundItem(DEFAULT_TYPE, Color.BLACK, Color.BLACK),
                new BackgroundItem(DEFAULT_TYPE, Color.parseColor("#2196F3"), Color.parseColor("#2196F3")),
                new BackgroundItem(DEFAULT_TYPE, Color.parseColor("#F44336"), Color.parseColor("#F44336")),
                new BackgroundItem(DEFAULT_TYPE, Color.parseColor("#4CAF50"), Color.parseColor("#4CAF50")),
                new BackgroundItem(DEFAULT_TYPE, Color.parseColor("#E91E63"), Color.parseColor("#E91E63")),
                new BackgroundItem(DEFAULT_TYPE, Color.parseColor("#FFEB3B"), Color.parseColor("#FFEB3B")),
                new BackgroundItem(DEFAULT_TYPE, Color.parseColor("#9E9E9E"), Color.parseColor("#9E9E9E"))
        };
        solidColorList.setAdapter(new BackgroundAdapter(solidColors, this));

        gradientColorList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        gradientColorList.setHasFixedSize(true);

        // Gradient items, type 1, each with a start color and an end color.
        BackgroundItem[] gradientBackgrounds = new BackgroundItem[]{
                new BackgroundItem(1, Color.parseColor("#FF512F"), Color.parseColor("#F09819")),
                new BackgroundItem(1, Color.parseColor("#2193b0"), Color.parseColor("#6dd5ed")),
                new BackgroundItem(1, Color.parseColor("#134E5E"), Color.parseColor("#71B280")),
                new BackgroundItem(1, Color.parseColor("#667eea"), Color.parseColor("#764ba2")),
                new BackgroundItem(1, Color.parseColor("#FFD89B"), Color.parseColor("#19547B")),
                new BackgroundItem(1, Color.parseColor("#ee9ca7"), Color.parseColor("#ffdde1")),
                new BackgroundItem(1, Color.parseColor("#00c6ff"), Color.parseColor("#0072ff")),
                new BackgroundItem(1, Color.parseColor("#ed6ea0"), Color.parseColor("#ec8c69"))

        };
        gradientColorList.setAdapter(new BackgroundAdapter(gradientBackgrounds, this));

        tabSolid.setOnClickListener(v -> switchTab(0));
        tabGradient.setOnClickListener(v -> switchTab(1));
        tabBlur.setOnClickListener(v -> switchTab(2));
        tabCustom.setOnClickListener(v -> switchTab(3));

        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                blurRadius = progress;
                blurLabel.setText("\u6a21\u7cca\u5f3a\u5ea6: " + progress);
                // 只要这个判断条件对，applyBlur 就会立刻执行
                if (fromUser && cutoutBitmap != null) {
                    // Changes made in code only update the radius and the label; user drags
                    // re-blur on every progress step once a cutout exists.
                    applyBlur();
                }
            }

            @Override public void onStartTrackingTouch(SeekBar s) {}
            @Override public void onStopTrackingTouch(SeekBar s) {}
        });

        applyButton.setOnClickListener(v -> {
            // The listener receives the resultBitmap instance itself. The dialog closes even when
            // no result exists yet.
            if (listener != null && resultBitmap != null) listener.onBackgroundApplied(resultBitmap);
            dismiss();
        });
        // 打开相册选择自定义背景
        view.findViewById(R.id.iv_crop).setOnClickListener(v -> {
            // Single PNG selection; the pick comes back to onActivityResult with request code
            // 1001.
            Matisse.from(AIBackgroundFragment.this)
                    .choose(EnumSet.of(MimeType.PNG))
                    .maxSelectable(1)
                    .forResult(1001);
        });

        view.findViewById(R.id.iv_back).setOnClickListener(v -> dismiss());
        // The retained instance outlives a rotated activity; results go to the current one.
        listener = (BackgroundListener) getActivity();

        // 启动 AI 分割
        task = new BackgroundTask();
        // A new task starts each time the view is created, replacing the earlier task reference.
        task.execute();

        return view;
    }

    /**
     * The previous result is recycled unless it is the same instance. Callers must therefore pass
     * a bitmap they no longer use elsewhere. cutoutBitmap and sourceBitmap must never be passed
     * here, or the next call would recycle them.
     */
    public final void showResult(Bitmap bitmap) {
        // 回收上一个结果图，释放内存
        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            if (resultBitmap != bitmap) {
                resultBitmap.recycle();
            }
        }
        this.resultBitmap = bitmap;
        // The view is pointed at the new bitmap right after the swap, so it never keeps showing
        // the recycled one.
        resultView.setImageBitmap(bitmap);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The fragment owns blurredBitmap and cutoutBitmap and recycles them here, after a
        // segmentation still running has ended. resultBitmap is only dropped, not recycled.
        try {
            // get() blocks the main thread until doInBackground has returned, so the task cannot
            // still be writing these bitmaps when they are recycled. An exception from the task is
            // only logged.
            if (task != null) task.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
            blurredBitmap.recycle();
            blurredBitmap = null;
        }
        if (cutoutBitmap != null && !cutoutBitmap.isRecycled()) {
            cutoutBitmap.recycle();
            cutoutBitmap = null;
        }
        resultBitmap = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Sized here because the dialog's window is shown by super.onStart; this stretches it
            // to the full screen over a black backdrop.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }
    }

    /**
     * doInBackground runs off the main thread and writes blurredBitmap and cutoutBitmap;
     * onPreExecute and onPostExecute run on the main thread and drive the progress bar and the
     * display.
     */
    public final class BackgroundTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public Bitmap doInBackground(Void... voids) {
            // A missing or recycled source ends the task with null, which onPostExecute turns into
            // the failure toast and a dismissal.
            if (sourceBitmap == null || sourceBitmap.isRecycled()) return null;
            // 1. 复制一份图片再处理
            Bitmap localBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
            if (localBitmap == null) return null;
            PortraitSegmenter segmenter = new PortraitSegmenter();
            segmenter.init(getContext().getApplicationContext());
            int w = localBitmap.getWidth();
            int h = localBitmap.getHeight();
            // Scales so the longer side becomes 513: a 2000×1500 image gives factor 0.2565 and a
            // 513×385 input (384.75 rounded). Smaller images are scaled up to the same bound.
            float scaleFactor = 513f / Math.max(w, h);
            int scaledW = Math.round(w * scaleFactor);
            int scaledH = Math.round(h * scaleFactor);
            Bitmap inputScaledBitmap =
                    BitmapScaler.scale(localBitmap, scaledW, scaledH);
            if (inputScaledBitmap == null) {
                localBitmap.recycle();
                return null;
            }
            // The mask comes back at the reduced size; without it no cutout is made.
            blurredBitmap = segmenter.segment(inputScaledBitmap);
            if (blurredBitmap != null) {

                // 将 Mask 放大回原尺寸 w × h，让蒙版与原图边缘完全对齐
                blurredBitmap = Bitmap.createScaledBitmap(blurredBitmap, w, h, true);

                // 对蒙版做轻量均值模糊，平滑锯齿
                int blurR = 3;
                // A radius-3 box blur done as two one-dimensional passes over alpha only. Each
                // output pixel is white with the averaged alpha, so afterwards only the alpha
                // channel carries the mask.
                int[] pixels = new int[w * h];
                blurredBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
                int[] tmp = new int[w * h];
                // 水平方向
                for (int py = 0; py < h; py++) {
                    for (int px = 0; px < w; px++) {
                        int sumA = 0, count = 0;
                        for (int k = -blurR; k <= blurR; k++) {
                            int nx = px + k;
                            // At the edges the window is clipped and count counts only the pixels
                            // actually summed: at px = 0 only offsets 0 to 3 count, so count is 4.
                            // Offset 0 is always in range, so count is never zero.
                            if (nx >= 0 && nx < w) {
                                sumA += (pixels[py * w + nx] >>> 24) & 0xFF;
                                count++;
                            }
                        }
                        // Example: window alphas 255, 255, 255, 0, 0, 0, 0 sum to 765, and 765 / 7
                        // truncates to 109.
                        int a = sumA / count;
                        tmp[py * w + px] = (a << 24) | 0x00FFFFFF;
                    }
                }
                // 垂直方向
                for (int py = 0; py < h; py++) {
                    // The vertical pass reads the horizontal results from tmp and writes into
                    // pixels, which completes a 7×7 box average away from the edges.
                    for (int px = 0; px < w; px++) {
                        int sumA = 0, count = 0;
                        for (int k = -blurR; k <= blurR; k++) {
                            int ny = py + k;
                            if (ny >= 0 && ny < h) {
                                sumA += (tmp[ny * w + px] >>> 24) & 0xFF;
                                count++;
                            }
                        }
                        int a = sumA / count;
                        pixels[py * w + px] = (a << 24) | 0x00FFFFFF;
                    }
                }
                Bitmap smoothed = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                smoothed.setPixels(pixels, 0, w, 0, 0, w, h);
                // smoothed is always a newly created bitmap, so the scaled mask is recycled here
                // before the field switches to it.
                if (blurredBitmap != smoothed) {
                    blurredBitmap.recycle();
                }
                blurredBitmap = smoothed;

                // 将原图与蒙版合成
                cutoutBitmap = AlphaMatteComposer.applyMask(localBitmap, blurredBitmap);

                // 收尾清理
                localBitmap.recycle();
                // localBitmap has been recycled once the composition is done; the cutout is both
                // stored in the field and returned to onPostExecute.
                return cutoutBitmap;
            } else {
                localBitmap.recycle();
                return null;
            }
        }
        @Override
        public void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // Hides the progress bar on both success and failure.
            progressBar.setVisibility(View.GONE);
            if (result != null) {
                // The cut-out is shown directly here, and fillBackground then replaces it with a
                // white-backed copy through showResult. This keeps cutoutBitmap out of resultBitmap.
                resultView.setImageBitmap(result);
                fillBackground(Color.WHITE);
            } else {
                // getContext() is null once the fragment is detached, so the toast is skipped
                // then.
                if (getContext() != null) {
                    Toast.makeText(getContext(), "\u672a\u68c0\u6d4b\u5230\u4eba\u7269\uff0c\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
                }
                // A failed segmentation closes the dialog without calling the listener.
                dismiss();
            }
        }
    }

    /**
     * Implemented by the hosting activity; the apply button passes it the current composite.
     */
    public interface BackgroundListener {
        void onBackgroundApplied(Bitmap bitmap);
    }
}
