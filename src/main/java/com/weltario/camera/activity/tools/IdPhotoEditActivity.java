/*
 * Loads the chosen photo into a crop view, crops it at the aspect ratio of the selected ID-photo
 * size, and enlarges the crop before segmentation. A background SegmentTask turns the crop into a
 * portrait with soft alpha edges by segmenting at low resolution, then eroding, blurring and
 * applying the mask and cleaning the edge pixels. The result is stored as matteBitmap, and
 * renderResult passes it with the background colour index to MattingRunnable on a single-thread
 * executor. Each render takes a new number from taskCounter, and onDestroy also bumps that
 * counter. Choosing a size drops the crop and matte, so confirm must run again before colours or
 * dresses take effect.
 */
package com.weltario.camera.activity.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.isseiaoki.simplecropview.CropImageView;
import com.weltario.camera.R;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import imaging.BitmapScaler;
import imaging.ImageSaver;
import matting.AlphaMatteComposer;
import segmentation.PortraitSegmenter;
import helper.BitmapLoader;
import helper.StatusBarHelper;

public class IdPhotoEditActivity extends AppCompatActivity {

    public CropImageView cropView;
    public ImageView previewImage;
    public DressOverlayView dressOverlay;
    public View dressContainer;
    public ProgressBar progressBar;
    public TextView confirmButton;
    public View[] sizeButtons;
    public View[] dressButtons;
    public View[] colorButtons;

    /**
     * Width/height pairs, one per size button in the same order; they set the crop ratio and the
     * segmentation resolution.
     */
    public final int[][] sizes = {
            {295, 413}, {413, 579}, {390, 567}, {260, 378},
            {354, 472}, {600, 600}, {144, 192}, {295, 413},
            {295, 413}, {295, 413}, {260, 378}
    };

    /**
     * Entry 0 stands for "no dress"; updateDressOverlay requires dressIndex > 0, so that 0 is
     * never loaded as a drawable.
     */
    public final int[] dressDrawables = {
            0,
            R.drawable.ic_dress_suit_1_purple,
            R.drawable.ic_dress_suit_2_purple,
            R.drawable.ic_dress_suit_3_purple,
            R.drawable.ic_dress_suit_4_purple,
            R.drawable.ic_dress_suit_5_purple,
    };
    /**
     * Ten colours, one per colour button by index; onCreate also paints each button as an oval of
     * its colour.
     */
    public final int[] backgroundColors = {
            Color.WHITE, 0xFF2F6BFF, 0xFF7EC8FF, 0xFFB3E5FC, 0xFFE53935,
            0xFFC62828, 0xFFB0BEC5, 0xFF1565C0, 0xFF43A047, 0xFF7E57C2
    };
    /**
     * colorIndex stays -1 until a colour button is tapped, even though onCreate highlights ring 0;
     * onPostExecute passes that -1 to renderResult.
     */
    public int sizeIndex, colorIndex = -1, dressIndex;
    public boolean smoothEdges;
    /**
     * matteBitmap can be the same object as croppedBitmap when segmentation finds nothing, which
     * onDestroy checks so the bitmap is recycled once.
     */
    public Bitmap originalBitmap, croppedBitmap, matteBitmap, overlayBitmap;
    public boolean hasMatte;
    public static final int DEFAULT_INDEX = 0;
    /**
     * One worker thread, so renders run one at a time in the order they were submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final AtomicInteger taskCounter = new AtomicInteger();

    // Alpha 通道盒式模糊：柔化 mask 二值边缘的锯齿（输出只保留 alpha）
    public static Bitmap blurAlpha(Bitmap mask, int radius) {
        // Returns the same bitmap on null or radius <= 0, so callers can't assume a new object in
        // that case.
        if (mask == null || radius <= 0) return mask;
        int w = mask.getWidth(), h = mask.getHeight();
        int[] px = new int[w * h];
        mask.getPixels(px, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        // 水平
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int s = 0, n = 0;
                for (int i = -radius; i <= radius; i++) {
                    int xx = x + i;
                    if (xx >= 0 && xx < w) { s += (px[y * w + xx] >>> 24) & 0xff; n++; }
                }
                int a = s / Math.max(1, n);
                // Only alpha is kept; RGB is zero, so the output is a pure mask.
                tmp[y * w + x] = (a << 24);
            }
        }
        // 垂直
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int s = 0, n = 0;
                for (int j = -radius; j <= radius; j++) {
                    int yy = y + j;
                    if (yy >= 0 && yy < h) { s += (tmp[yy * w + x] >>> 24) & 0xff; n++; }
                }
                int a = s / Math.max(1, n);
                out[y * w + x] = (a << 24);
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        // Recycles the input, so the caller must use only the returned bitmap afterwards.
        if (result != mask && !mask.isRecycled()) mask.recycle();
        return result;
    }

    // Alpha 腐蚀：取邻域内最小 alpha，向内收缩 mask 边缘；越出图像边界的像素不计入
    private static Bitmap erodeAlpha(Bitmap mask, int radius) {
        if (mask == null || radius <= 0) return mask;
        int w = mask.getWidth(), h = mask.getHeight();
        int[] px = new int[w * h];
        int[] out = new int[w * h];
        mask.getPixels(px, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int minA = 255;
                // Stops scanning rows once minA reaches 0, because the minimum can't fall further.
                for (int dy = -radius; dy <= radius && minA > 0; dy++) {
                    for (int dx = -radius; dx <= radius; dx++) {
                        int xx = x + dx, yy = y + dy;
                        // Only in-bounds samples count, so a body that runs off the crop's edge
                        // keeps its alpha up to that edge.
                        if (xx < 0 || yy < 0 || xx >= w || yy >= h) {
                            continue;
                        }
                        minA = Math.min(minA, (px[yy * w + xx] >>> 24) & 0xff);
                    }
                }
                // As in blurAlpha, only the alpha channel survives.
                out[y * w + x] = (minA << 24);
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        if (result != mask && !mask.isRecycled()) mask.recycle();
        return result;
    }

    // 边缘像素处理：去掉近透明像素；半透明边缘去色、抑制绿/蓝溢色并提高不透明度，不透明像素保持不变。
    public static Bitmap adjustPortraitPixels(Bitmap src) {
        if (src == null) return null;
        int w = src.getWidth(), h = src.getHeight();
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            int color = px[i];
            int a = (color >>> 24) & 0xff;
            // Fully transparent pixels are left as they are.
            if (a == 0) continue;
            // Near-transparent fringe (alpha 1–27) is cleared to 0 so it can't show as a faint
            // halo over the new background.
            if (a < 28) {
                px[i] = 0;
                continue;
            }
            int r = (color >> 16) & 0xff, g = (color >> 8) & 0xff, b = color & 0xff;
            // Only semi-transparent edges (alpha 28–219) change; pixels at 220 and above keep
            // their colour and alpha.
            if (a < 220) {
                int maxRgb = Math.max(r, Math.max(g, b));
                int minRgb = Math.min(r, Math.min(g, b));
                // Strongly coloured edge pixels blend toward luminance by t = (220 - a) / 220.
                // Example: a=110, rgb 200/100/50, lum=124, t=0.5 gives 162/112/87.
                if (maxRgb - minRgb > 35) {
                    int lum = (r * 30 + g * 59 + b * 11) / 100, k = 220 - a;
                    float t = k / 220f;
                    r = (int) (lum * t + r * (1f - t)); g = (int) (lum * t + g * (1f - t)); b = (int) (lum * t + b * (1f - t));
                }
                // Green or blue that clearly dominates is pulled toward the other channels,
                // damping spill left over from the old background.
                if (g > r + 20 && g > b + 10) g = (g + r) / 2;
                if (b > r + 25 && b > g + 10) b = (b + Math.max(r, g)) / 2;
                // Edge alpha is raised by 35, capped at 255; for example, 110 becomes 145.
                px[i] = (Math.min(255, a + 35) << 24) | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        if (out != src && !src.isRecycled()) src.recycle();
        return out;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_photo_edit);
        StatusBarHelper.fitStatusBar(this, findViewById(R.id.id_photo_root));

        // The photo path comes from the "SELECTED_PHOTOS" extra; an empty or missing value closes
        // the screen.
        String photoPath = getIntent().getStringExtra("SELECTED_PHOTOS");
        if (TextUtils.isEmpty(photoPath)) {
            Toast.makeText(this, "未选择图片", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        cropView = findViewById(R.id.crop_view);
        previewImage = findViewById(R.id.preview_image);
        dressOverlay = findViewById(R.id.dress_overlay);
        dressContainer = findViewById(R.id.dress_container);
        progressBar = findViewById(R.id.progress_bar);
        confirmButton = findViewById(R.id.btn_confirm);
        sizeButtons = new View[]{
                findViewById(R.id.size_1), findViewById(R.id.size_2), findViewById(R.id.size_3), findViewById(R.id.size_4),
                findViewById(R.id.size_5), findViewById(R.id.size_6), findViewById(R.id.size_7), findViewById(R.id.size_8),
                findViewById(R.id.size_9), findViewById(R.id.size_10), findViewById(R.id.size_11),
        };
        dressButtons = new View[]{
                findViewById(R.id.dress_none), findViewById(R.id.dress_1), findViewById(R.id.dress_2),
                findViewById(R.id.dress_3), findViewById(R.id.dress_4), findViewById(R.id.dress_5),
        };
        colorButtons = new View[]{
                findViewById(R.id.color_1), findViewById(R.id.color_2), findViewById(R.id.color_3), findViewById(R.id.color_4),
                findViewById(R.id.color_5), findViewById(R.id.color_6), findViewById(R.id.color_7), findViewById(R.id.color_8),
                findViewById(R.id.color_9), findViewById(R.id.color_10),
        };
        // Relies on colorButtons and backgroundColors having the same length, 10.
        for (int i = 0; i < colorButtons.length; i++) {
            GradientDrawable b = new GradientDrawable();
            b.setShape(GradientDrawable.OVAL);
            b.setColor(backgroundColors[i]);
            colorButtons[i].setBackground(b);
        }
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_more).setOnClickListener(v -> Toast.makeText(this, "打底功能待扩展", Toast.LENGTH_SHORT).show());
        confirmButton.setOnClickListener(v -> cropAndSegment());
        for (int i = 0; i < sizeButtons.length; i++) {
            int index = i;
            sizeButtons[i].setOnClickListener(v -> selectSize(index));
        }

        for (int i = 0; i < dressButtons.length; i++) {
            int index = i;
            dressButtons[i].setOnClickListener(v -> selectDress(index));
        }
        for (int i = 0; i < colorButtons.length; i++) {
            int index = i;
            // A colour tap renders at once; renderResult returns without work until a matte
            // exists.
            colorButtons[i].setOnClickListener(v -> { colorIndex = index; highlightColor(index); renderResult(index, smoothEdges); });
        }
        try {
            Bitmap raw = BitmapLoader.decodeBitmap(this, photoPath, 2560);
            if (raw == null) {
                Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                originalBitmap = BitmapLoader.applyOrientation(this, raw, photoPath);
                cropView.setImageBitmap(originalBitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
            finish();
        }


        // Initial state is size 0 (ratio 295:413), no dress, and ring 0 highlighted.
        selectSize(DEFAULT_INDEX);
        selectDress(0);
        highlightColor(0);
    }

    @Override
    public final void onDestroy() {
        // Moves taskCounter past every version number already handed to a pending render.
        taskCounter.incrementAndGet();
        // Drops queued renders and interrupts the running one.
        executor.shutdownNow();
        // A running render still draws the matte: the bitmaps are recycled once it has ended.
        try {
            // Waits for the running render to end before the bitmaps below are recycled.
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
        }
        // Skipped when it is the fallback matte, since the matteBitmap check below recycles it.
        if (croppedBitmap != null && !croppedBitmap.isRecycled() && croppedBitmap != matteBitmap) {
            croppedBitmap.recycle();
        }
        if (matteBitmap != null && !matteBitmap.isRecycled()) {
            matteBitmap.recycle();
        }
        if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
            overlayBitmap.recycle();
        }
        super.onDestroy();
    }

    public final void selectSize(int index) {
        sizeIndex = index;
        for (int i = 0; i < sizeButtons.length; i++) {
            sizeButtons[i].setBackgroundResource(i == index ? R.drawable.bg_ai_prompt_chip_selected : R.drawable.bg_ai_prompt_chip);
        }
        // For example, index 5 (600x600) makes the crop frame square.
        cropView.setCustomRatio(sizes[index][0], sizes[index][1]);
        cropView.setVisibility(View.VISIBLE);
        previewImage.setVisibility(View.GONE);

        confirmButton.setText("确认裁剪并换底");
        confirmButton.setOnClickListener(v -> cropAndSegment());
        // Clearing the crop and matte makes any pending SegmentTask fail its source check in
        // onPostExecute, so a result cut at the old ratio is never shown.
        hasMatte = false;
        matteBitmap = null;
        croppedBitmap = null;
    }

    public final void cropAndSegment() {
        try {
            Bitmap cropped = cropView.getCroppedBitmap();
            if (cropped == null) {
                Toast.makeText(this, "裁剪失败", Toast.LENGTH_SHORT).show();
                return;
            }
            int w = sizes[sizeIndex][0], h = sizes[sizeIndex][1];
            // Segmentation size is twice the longest side, clamped to 720–960. Examples: 295x413
            // gives 826 and scale 2, so 590x826; 600x600 gives 960x960; 144x192 rises to 720,
            // giving 540x720.
            int targetSegDim = Math.max(w, h) * 2;
            int minSeg = 720, maxSeg = 960;

            targetSegDim = Math.min(Math.max(targetSegDim, minSeg), maxSeg);
            float scale = (float) targetSegDim / Math.max(w, h);
            int sw = Math.round(w * scale); int sh = Math.round(h * scale);
            Bitmap enlarged = Bitmap.createScaledBitmap(cropped, sw, sh, true);
            // createScaledBitmap can return its input, so the crop is recycled only when a new
            // bitmap was made.
            if (enlarged != cropped) cropped.recycle();
            croppedBitmap = enlarged;

            // A newer crop replaces croppedBitmap, so an earlier task's result is ignored when it
            // finishes.
            new SegmentTask().execute(croppedBitmap);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "裁剪失败", Toast.LENGTH_SHORT).show();
        }
    }

    // 生成最终合成图：在传入的图片上按预览位置叠加西装（如果有西装）
    public final Bitmap composeDress(Bitmap body) {
        // Returns body itself when there is nothing to overlay, so callers compare identity before
        // recycling the result.
        if (dressOverlay == null || !dressOverlay.hasDress || dressOverlay.getDrawable() == null || overlayBitmap == null) {
            return body;
        }
        Bitmap result = Bitmap.createBitmap(body.getWidth(), body.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(body, 0, 0, null);

        int width = body.getWidth(), height = body.getHeight();
        Drawable dress = dressOverlay.getDrawable();
        if (dressOverlay.hasDress && dress != null && dressOverlay.getWidth() > 0 && dressOverlay.getHeight() > 0) {
            // 把预览视图里的变换换算到输出图尺寸
            Matrix matrix = new Matrix(dressOverlay.matrix);
            // The overlay matrix is in preview-view pixels; the post-scale stretches it to the
            // output size on each axis.
            matrix.postScale((float) width / dressOverlay.getWidth(), (float) height / dressOverlay.getHeight());
            canvas.save();
            canvas.concat(matrix);
            // Draws a separate instance so setting its bounds here does not alter the drawable
            // shown in the preview.
            Drawable copy = dress.getConstantState() != null
                    ? dress.getConstantState().newDrawable().mutate()
                    : dress.mutate();
            // Bounds use the intrinsic size, at least 1x1, and the canvas matrix places and scales
            // it.
            copy.setBounds(0, 0, Math.max(1, copy.getIntrinsicWidth()), Math.max(1, copy.getIntrinsicHeight()));
            copy.draw(canvas);
            canvas.restore();
        }
        return result;
    }

    // 保存证件照（叠上西装）到相册 Pictures/IdPhoto
    public final void saveIdPhoto() {
        if (overlayBitmap == null || overlayBitmap.isRecycled()) return;
        Bitmap result = composeDress(overlayBitmap);
        // The file name is made unique by the current time in milliseconds; a null file is
        // reported as a failed save.
        File file = ImageSaver.saveToGallery(this, result, "IdPhoto_" + System.currentTimeMillis(), "IdPhoto");
        if (result != overlayBitmap) result.recycle();
        Toast.makeText(this, file != null ? "已保存到相册" : "保存失败", Toast.LENGTH_SHORT).show();
    }

    public final class SegmentTask extends AsyncTask<Bitmap, Void, Bitmap> {
        /**
         * Kept so onPostExecute can tell whether this task's crop is still the current one.
         */
        public Bitmap source;

        @Override
        public final void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public final Bitmap doInBackground(Bitmap... params) {
            source = params[0];
            try {
                // Works on a copy, so recycling picture leaves croppedBitmap intact for the
                // fallback in onPostExecute.
                Bitmap picture = source.copy(Bitmap.Config.ARGB_8888, false);
                PortraitSegmenter segmenter = new PortraitSegmenter();
                segmenter.init(getApplicationContext());

                int origW = picture.getWidth(), origH = picture.getHeight();
                // The longest side is scaled to 513 for the segmenter; for example, 590x826
                // becomes 366x513.
                int target = 513;
                float scale = (float) target / Math.max(origW, origH);
                int toW = Math.round(origW * scale);
                int toH = Math.round(origH * scale);
                Bitmap small = BitmapScaler.scale(picture, toW, toH);
                if (small == null) { picture.recycle(); return null; }

                Bitmap maskSmall = segmenter.segment(small);
                if (maskSmall == null) { picture.recycle(); return null; }

                // The small mask is scaled back up to the crop size before refining.
                Bitmap mask = Bitmap.createScaledBitmap(maskSmall, origW, origH, true);

                // Erosion radius is the longest side / 220, at least 2 (826 gives 4); feathering
                // below uses / 400, at least 1 (826 gives 2).
                int erodePx = Math.max(2, Math.round(Math.max(origW, origH) / 220f));
                mask = erodeAlpha(mask, erodePx);

                int featherPx = Math.max(1, Math.round(Math.max(origW, origH) / 400f));
                Bitmap smoothMask = blurAlpha(mask, featherPx);

                // 应用前景，边缘自然
                Bitmap matted = AlphaMatteComposer.applyMask(picture, smoothMask);
                picture.recycle();

                // adjustPortraitPixels recycles matted and returns the edge-cleaned portrait.
                return IdPhotoEditActivity.adjustPortraitPixels(matted);
            } catch (Exception e) {
                e.printStackTrace();
                // A null result makes onPostExecute fall back to the plain crop.
                return null;
            }
        }

        @Override
        public final void onPostExecute(Bitmap result) {
            progressBar.setVisibility(View.GONE);
            // A crop dropped by a size change or replaced by a newer crop, or a closed screen, is
            // not rendered.
            if (source != croppedBitmap || isDestroyed()) return;
            // Without a portrait, the crop itself is used as the matte, so the background colour
            // is not separated from the subject.
            if (result == null) {
                matteBitmap = croppedBitmap;
                Toast.makeText(IdPhotoEditActivity.this, "未检测到人像，已使用裁剪图换底", Toast.LENGTH_SHORT).show();
            } else {
                matteBitmap = result;
            }
            hasMatte = true;
            // Renders with the current colorIndex, which is still -1 if no colour has been tapped.
            renderResult(colorIndex, smoothEdges);
        }
    }

    public final void selectDress(int index) {
        dressIndex = index;
        for (int i = 0; i < dressButtons.length; i++) {
            dressButtons[i].setBackgroundResource(i == index ? R.drawable.bg_dress_chip_selected : R.drawable.bg_dress_chip);
        }
        updateDressOverlay();
    }

    public final void updateDressOverlay() {
        if (dressOverlay == null) return;
        // The dress is shown only once a matte exists, the dress panel is visible, and a real
        // dress is chosen; otherwise it is hidden and cleared.
        if (hasMatte && dressContainer != null && dressContainer.getVisibility() == View.VISIBLE
                && dressIndex > 0 && dressIndex < dressDrawables.length) {
            scrollToDress();
            dressOverlay.setVisibility(View.VISIBLE);
            dressOverlay.setDressDrawable(ContextCompat.getDrawable(this, dressDrawables[dressIndex]));
        } else {
            dressOverlay.setVisibility(View.GONE);
            dressOverlay.clearDress();
        }
    }

    public final void scrollToDress() {
        if (dressContainer == null) return;
        View parent = findViewById(R.id.right_panel);
        if (parent == null) return;
        // Posted so the scroll uses the container's position after layout. The rect is converted
        // into right_panel coordinates, and its top becomes the new scroll offset.
        parent.post(() -> {
            android.graphics.Rect rect = new android.graphics.Rect();
            dressContainer.getDrawingRect(rect);
            ((ViewGroup) parent).offsetDescendantRectToMyCoords(dressContainer, rect);
            parent.scrollTo(0, rect.top);
        });
    }

    public final void renderResult(int colorIndex, boolean smoothEdges) {
        if (matteBitmap == null || matteBitmap.isRecycled()) return;
        // Each render gets a new, higher number than any earlier render.
        int version = taskCounter.incrementAndGet();
        // The matte and size index are captured now, so later taps do not change what this render
        // uses.
        Bitmap source = matteBitmap;
        int index = sizeIndex;
        progressBar.setVisibility(View.VISIBLE);
        executor.execute(new MattingRunnable(this, index, source, smoothEdges, colorIndex, version));
    }

    public final void highlightColor(int index) {
        for (int i = 0; i < colorButtons.length; i++) {
            View parent = (View) colorButtons[i].getParent();
            // The selection ring is drawn on each button's parent; resource 0 removes it.
            if (parent != null) parent.setBackgroundResource(i == index ? R.drawable.bg_color_ring_selected : 0);
        }
    }
}
