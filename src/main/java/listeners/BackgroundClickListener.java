/*
 * Handles a tap on a background swatch. Type 0 hands the solid color to the fragment reached
 * through the adapter's listener. Any other type paints a vertical gradient at the source bitmap's
 * size, draws the cut-out on top and passes the new bitmap to the fragment to show.
 */
package listeners;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

import com.weltario.psd.adapters.BackgroundAdapter;
import com.weltario.psd.fragment.AIBackgroundFragment;

import data.BackgroundItem;

/**
 * A swatch tap: a solid item fills the background with its color, a gradient item with a top to
 * bottom gradient, and the cut-out person is drawn over it.
 */
public final class BackgroundClickListener implements View.OnClickListener {
    public final BackgroundAdapter adapter;
    public final BackgroundItem item;
    public final int position;

    public BackgroundClickListener(BackgroundAdapter adapter, BackgroundItem item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        // The adapter's listener has to be an AIBackgroundFragment, or the cast throws.
        AIBackgroundFragment fragment = (AIBackgroundFragment) adapter.listener;
        if (item.type == 0) {
            fragment.fillBackground(item.color);
            return;
        }
        // Without both the source and the cut-out, a gradient tap does nothing.
        if (fragment.sourceBitmap == null || fragment.cutoutBitmap == null) return;
        int w = fragment.sourceBitmap.getWidth();
        int h = fragment.sourceBitmap.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // CLAMP keeps the end colors beyond the gradient's range, which spans exactly 0 to h here.
        paint.setShader(new LinearGradient(0, 0, 0, h, item.color, item.endColor, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, h, paint);
        // The cut-out is drawn at the origin without scaling, so it lines up with the gradient
        // only when it has the source's size.
        canvas.drawBitmap(fragment.cutoutBitmap, 0, 0, new Paint(Paint.ANTI_ALIAS_FLAG));
        fragment.showResult(bitmap);
    }
}
