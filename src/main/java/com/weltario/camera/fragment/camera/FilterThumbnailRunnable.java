/*
 * Builds one synthetic sample picture, runs it through every catalog filter off the UI thread, and
 * hands the resulting list to the filter adapter on the UI thread. Only tag 2 does any work.
 */
package com.weltario.camera.fragment.camera;

import android.app.Activity;
import android.graphics.Bitmap;

import filters.FilterCatalog;

import java.util.List;

/** tag 2：在后台生成滤镜缩略图，完成后交给滤镜列表 */
public final class FilterThumbnailRunnable implements Runnable {
    public final BeautyCameraFragment fragment;
    public final BeautyCameraFragment.FilterAdapter adapter;
    public final int tag;

    public FilterThumbnailRunnable(BeautyCameraFragment fragment, BeautyCameraFragment.FilterAdapter adapter, int tag) {
        this.fragment = fragment;
        this.adapter = adapter;
        this.tag = tag;
    }

    @Override
    public final void run() {
        switch (tag) {
            case 2: {
                // 样图：横向红、纵向绿渐变
                int size = 120;
                int[] px = new int[size * size];
                // Every pixel is opaque, and blue is the same for all of them. Red grows with x
                // and green with y, from 0 up to 252: x=60 gives 60*255/120 = 127 red.
                for (int y = 0; y < size; y++)
                    for (int x = 0; x < size; x++)
                        px[y * size + x] = 0xFF000000 | (x * 255 / size) << 16 | (y * 255 / size) << 8 | 0xA0;
                Bitmap base = Bitmap.createBitmap(px, size, size, Bitmap.Config.ARGB_8888);
                final List<Bitmap> list = FilterCatalog.createFilterThumbnails(base);
                // The sample is not used again once the thumbnails are made, so its pixel memory
                // is released here.
                base.recycle();
                Activity act = fragment.getActivity();
                // A fragment that is already detached has no activity to post to, so the work is
                // dropped.
                if (act == null) return;
                act.runOnUiThread(() -> {
                    // Checked again on the UI thread because the fragment may have gone in the
                    // meantime. The fragment and the adapter then share the same list.
                    if (fragment.getActivity() != null && fragment.rvFilters != null) {
                        fragment.filterBitmaps = list;
                        adapter.bitmaps = list;
                        adapter.notifyDataSetChanged();
                    }
                });
                break;
            }
        }
    }
}
