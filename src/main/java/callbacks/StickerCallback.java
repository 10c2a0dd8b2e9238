/*
 * Places a single emoji sticker on the camera fragment's sticker overlay. Each selection first
 * removes every existing sticker view. Tapping the current index clears the selection to -1. Any
 * other index draws item.icon into a square bitmap, adds it at the center and records the index on
 * both the fragment and the adapter in adapterHolder[0].
 */
package callbacks;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.weltario.camera.fragment.camera.BeautyCameraFragment;

/** 贴纸：一次一个，居中放在预览上；再点一次已选贴纸则移除 */
public class StickerCallback implements BeautyCameraFragment.StickerAdapter.StickerListener {
    public final BeautyCameraFragment fragment;
    /**
     * A one-element array, so the adapter can be supplied after this callback is built. Element 0
     * must be set before the first selection.
     */
    public final BeautyCameraFragment.StickerAdapter[] adapterHolder;

    public StickerCallback(BeautyCameraFragment fragment, BeautyCameraFragment.StickerAdapter[] adapterHolder) {
        this.fragment = fragment;
        this.adapterHolder = adapterHolder;
    }

    @Override
    public final void onStickerSelected(int pos, BeautyCameraFragment.StickerItem item) {
        // Without an overlay nothing changes, not even the selection.
        if (fragment.stickerOverlay == null) return;
        for (ImageView v : fragment.stickerViews) fragment.stickerOverlay.removeView(v);
        fragment.stickerViews.clear();
        if (pos == fragment.selectedStickerIndex) {
            fragment.selectedStickerIndex = -1;
            adapterHolder[0].selectedPosition = -1;
        } else {
            // drawStickers only draws BitmapDrawable stickers, so the emoji is rendered to a bitmap.
            int size = fragment.stickerOverlay.getWidth() > 0 ? fragment.stickerOverlay.getWidth() / 4
                    : (int) (96 * fragment.stickerOverlay.getResources().getDisplayMetrics().density);
            // The sticker is a quarter of the overlay's width, so 1080 px gives 270. Before layout
            // the width is 0, and 96 dp converted to pixels is used instead.
            Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(size * 0.8f);
            paint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // The baseline is shifted by half of ascent plus descent so the glyph's vertical
            // center sits at the bitmap's center. At size 240 the text size is 192 px.
            new Canvas(bmp).drawText(item.icon, size / 2f, size / 2f - (fm.ascent + fm.descent) / 2f, paint);
            ImageView sticker = new ImageView(fragment.stickerOverlay.getContext());
            sticker.setImageBitmap(bmp);
            fragment.stickerOverlay.addView(sticker, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
            fragment.stickerViews.add(sticker);
            fragment.selectedStickerIndex = pos;
            adapterHolder[0].selectedPosition = pos;
        }
        // The whole list is rebound because both the previously highlighted row and the new one
        // change.
        adapterHolder[0].notifyDataSetChanged();
    }
}
