/*
 * Binds MainFragment's layout: three views go into the fragment's fields, and eleven clickable
 * views share one debouncing listener that forwards to onViewClicked. The constructor needs the
 * inflated layout. unbind must run once when that view is torn down; it clears the fields and
 * listeners so the fragment keeps no views.
 */
package com.weltario.camera.fragment.camera;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltario.camera.R;
import com.youth.banner.Banner;

public class MainFragment_ViewBinding implements Unbinder {
    /**
     * Index i here is slot i in views, so unbind clears exactly what was bound. Adding an id to
     * this array is enough to bind and unbind it.
     */
    public static final int[] CLICK_IDS = {R.id.btn_polish, R.id.btn_collage, R.id.btn_camera_beauty, R.id.btn_fillLight,
            R.id.btn_Photo_knowledge, R.id.btn_edition, R.id.miniApp4, R.id.miniApp3, R.id.miniApp1, R.id.miniApp2, R.id.llMall};
    public MainFragment target;
    /**
     * Sized from CLICK_IDS so that each slot holds the view for the id at the same index.
     */
    public View[] views = new View[CLICK_IDS.length];

    /**
     * Runs on the UI thread. findRequiredView throws if an id is missing from the layout, and the
     * string only labels that error.
     */
    @UiThread
    public MainFragment_ViewBinding(final MainFragment mainFragment, View view) {
        this.target = mainFragment;
        mainFragment.flAd = Utils.findRequiredViewAsType(view, R.id.flAd, "field 'flAd'", FrameLayout.class);
        mainFragment.adBanner = Utils.findRequiredViewAsType(view, R.id.adBanner, "field 'adBanner'", Banner.class);
        mainFragment.llMinapp = Utils.findRequiredViewAsType(view, R.id.llMinapp, "field 'llMinapp'", LinearLayout.class);
        // One listener serves all ids. DebouncingOnClickListener ignores further clicks until the
        // current one has been handled, so a quick double tap runs onViewClicked once.
        DebouncingOnClickListener listener = new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                mainFragment.onViewClicked(v);
            }
        };
        for (int i = 0; i < CLICK_IDS.length; i++) {
            views[i] = Utils.findRequiredView(view, CLICK_IDS[i], "method 'onViewClicked'");
            views[i].setOnClickListener(listener);
        }
    }

    @Override
    @CallSuper
    public final void unbind() {
        // Clears every listener and reference. A second unbind finds target null and throws
        // IllegalStateException.
        MainFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.flAd = null;
        target.adBanner = null;
        target.llMinapp = null;
        for (int i = 0; i < views.length; i++) {
            // The listener is removed before the slot is emptied, so the detached views can no
            // longer call into the fragment.
            views[i].setOnClickListener(null);
            views[i] = null;
        }
    }
}
