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
    public final BeautyCameraFragment f;
    public final BeautyCameraFragment.StickerAdapter[] holder;

    public StickerCallback(BeautyCameraFragment f, BeautyCameraFragment.StickerAdapter[] holder) {
        this.f = f;
        this.holder = holder;
    }

    @Override
    public final void onStickerSelected(int pos, BeautyCameraFragment.StickerItem item) {
        if (f.stickerOverlay == null) return;
        for (ImageView v : f.stickerViews) f.stickerOverlay.removeView(v);
        f.stickerViews.clear();
        if (pos == f.selectedStickerIndex) {
            f.selectedStickerIndex = -1;
            holder[0].selectedPosition = -1;
        } else {
            // drawStickers only draws BitmapDrawable stickers, so the emoji is rendered to a bitmap.
            int size = f.stickerOverlay.getWidth() > 0 ? f.stickerOverlay.getWidth() / 4
                    : (int) (96 * f.stickerOverlay.getResources().getDisplayMetrics().density);
            Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(size * 0.8f);
            paint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fm = paint.getFontMetrics();
            new Canvas(bmp).drawText(item.icon, size / 2f, size / 2f - (fm.ascent + fm.descent) / 2f, paint);
            ImageView sticker = new ImageView(f.stickerOverlay.getContext());
            sticker.setImageBitmap(bmp);
            f.stickerOverlay.addView(sticker, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
            f.stickerViews.add(sticker);
            f.selectedStickerIndex = pos;
            holder[0].selectedPosition = pos;
        }
        holder[0].notifyDataSetChanged();
    }
}
