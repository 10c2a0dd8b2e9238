/*
 * Runs off the main thread: paints a bitmap of the size picked by sizeIndex in the picked
 * background colour and draws the matte stretched over it, optionally feathered. On the main
 * thread it then swaps it in as the overlay, hides the crop view and progress bar and rebinds the
 * confirm button to saveIdPhoto. A result whose version no longer matches taskCounter, or that
 * arrives after the activity is destroyed, is recycled instead of shown.
 */
package com.weltario.camera.activity.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * Renders the matte onto the chosen background colour at the chosen ID-photo size, then shows it
 * and turns the confirm button into the save button.
 */
public final class MattingRunnable implements Runnable {
    public final IdPhotoEditActivity activity;
    public final int sizeIndex;
    public final Bitmap matte;
    public final boolean smoothEdges;
    public final int colorIndex;
    public final int version;

    public MattingRunnable(IdPhotoEditActivity activity, int sizeIndex, Bitmap matte, boolean smoothEdges, int colorIndex, int version) {
        this.activity = activity;
        this.sizeIndex = sizeIndex;
        this.matte = matte;
        this.smoothEdges = smoothEdges;
        this.colorIndex = colorIndex;
        this.version = version;
    }

    @Override
    public final void run() {
        // A matte recycled before this runs can't be drawn, so the task ends without touching the
        // screen.
        if (matte.isRecycled()) return;
        // Each sizes entry is a width and height pair; the matte is drawn into exactly this box,
        // so its aspect ratio is not kept.
        int w = activity.sizes[sizeIndex][0], h = activity.sizes[sizeIndex][1];
        // colorIndex -1（尚未点色块）即首个色块：白底
        int background = activity.backgroundColors[colorIndex < 0 ? 0 : colorIndex];
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(background);
        // blurAlpha 会回收输入并只留 alpha，所以羽化的是一份副本，再用它给人像换 alpha
        Bitmap body = smoothEdges
                ? matting.AlphaMatteComposer.applyMask(matte, IdPhotoEditActivity.blurAlpha(matte.copy(Bitmap.Config.ARGB_8888, false), 2))
                : matte;
        canvas.drawBitmap(body, null, new Rect(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));
        // Only the feathered copy is recycled here; the matte passed in is left intact.
        if (body != matte) body.recycle();
        activity.runOnUiThread(() -> {
            if (version != activity.taskCounter.get() || activity.isDestroyed()) {
                out.recycle();
                return;
            }
            activity.progressBar.setVisibility(View.GONE);
            // The previous overlay is recycled before the new one takes its place.
            if (activity.overlayBitmap != null && !activity.overlayBitmap.isRecycled()) activity.overlayBitmap.recycle();
            activity.overlayBitmap = out;
            activity.previewImage.setImageBitmap(out);
            activity.previewImage.setVisibility(View.VISIBLE);
            activity.cropView.setVisibility(View.GONE);
            activity.updateDressOverlay();
            activity.confirmButton.setText("保存证件照");
            // Replaces the earlier click listener, so later taps save the photo instead of
            // confirming again.
            activity.confirmButton.setOnClickListener(v -> activity.saveIdPhoto());
        });
    }
}
