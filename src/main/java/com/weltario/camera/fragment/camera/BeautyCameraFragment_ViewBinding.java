/*
 * Binds BeautyCameraFragment's view fields to the views in its layout and wires its click
 * handling, in ButterKnife's binder form. The constructor looks up each id under source, casts the
 * view to the field's type and stores it on target. Five views (flash, switch camera, capture,
 * gallery, back) also get a debouncing listener that forwards to target.onViewClicked, and each is
 * kept in one of view2 to view6. unbind clears every field set here and removes those five
 * listeners; calling it a second time throws.
 */
package com.weltario.camera.fragment.camera;

import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltario.camera.R;

public class BeautyCameraFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  public BeautyCameraFragment target;

  /**
   * view2 to view6 hold the flash, switch-camera, capture, gallery and back views, kept only so
   * unbind can detach their listeners.
   */
  public View view2;

  public View view3;

  public View view4;

  public View view5;

  public View view6;

  /**
   * Runs on the UI thread; source is the root of the fragment's inflated layout.
   */
  @UiThread
  public BeautyCameraFragment_ViewBinding(final BeautyCameraFragment target, View source) {
    this.target = target;

    View view;
    // ButterKnife throws IllegalStateException, naming the field, if the id is absent or the view
    // has another type, so a layout change breaks binding here at construction rather than later.
    target.textureView = Utils.findRequiredViewAsType(source, R.id.texture_view, "field 'textureView'", TextureView.class);
    // Finding and casting in two steps keeps the untyped View for the listener and the saved
    // reference; the description names both field and method for the error text.
    view = Utils.findRequiredView(source, R.id.iv_flash, "field 'ivFlash' and method 'onViewClicked'");
    target.ivFlash = Utils.castView(view, R.id.iv_flash, "field 'ivFlash'", ImageView.class);
    view2 = view;
    // ButterKnife's debouncing listener drops a rapid repeat click. It passes the clicked view p0,
    // so one onViewClicked serves all five views.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_switch_camera, "field 'ivSwitchCamera' and method 'onViewClicked'");
    target.ivSwitchCamera = Utils.castView(view, R.id.iv_switch_camera, "field 'ivSwitchCamera'", ImageView.class);
    view3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The views bound from here through tabSticker get no listener, so unbind only has to null
    // their fields.
    target.rvBeautyCategories = Utils.findRequiredViewAsType(source, R.id.rv_beauty_categories, "field 'rvBeautyCategories'", RecyclerView.class);
    target.rvBeautySubtools = Utils.findRequiredViewAsType(source, R.id.rv_beauty_subtools, "field 'rvBeautySubtools'", RecyclerView.class);
    target.seekbarBeauty = Utils.findRequiredViewAsType(source, R.id.seekbar_beauty, "field 'seekbarBeauty'", SeekBar.class);
    target.tvSeekbarLabel = Utils.findRequiredViewAsType(source, R.id.tv_seekbar_label, "field 'tvSeekbarLabel'", TextView.class);
    target.tvSeekbarValue = Utils.findRequiredViewAsType(source, R.id.tv_seekbar_value, "field 'tvSeekbarValue'", TextView.class);
    target.ivReset = Utils.findRequiredViewAsType(source, R.id.iv_reset, "field 'ivReset'", ImageView.class);
    target.rvAdjustTools = Utils.findRequiredViewAsType(source, R.id.rv_adjust_tools, "field 'rvAdjustTools'", RecyclerView.class);
    target.seekbarAdjust = Utils.findRequiredViewAsType(source, R.id.seekbar_adjust, "field 'seekbarAdjust'", SeekBar.class);
    target.tvAdjustSeekbarLabel = Utils.findRequiredViewAsType(source, R.id.tv_adjust_seekbar_label, "field 'tvAdjustSeekbarLabel'", TextView.class);
    target.tvAdjustSeekbarValue = Utils.findRequiredViewAsType(source, R.id.tv_adjust_seekbar_value, "field 'tvAdjustSeekbarValue'", TextView.class);
    target.ivAdjustReset = Utils.findRequiredViewAsType(source, R.id.iv_adjust_reset, "field 'ivAdjustReset'", ImageView.class);
    target.rvFilters = Utils.findRequiredViewAsType(source, R.id.rv_filters, "field 'rvFilters'", RecyclerView.class);
    target.rvStickers = Utils.findRequiredViewAsType(source, R.id.rv_stickers, "field 'rvStickers'", RecyclerView.class);
    target.panelBeauty = Utils.findRequiredViewAsType(source, R.id.panel_beauty, "field 'panelBeauty'", LinearLayout.class);
    target.panelAdjust = Utils.findRequiredViewAsType(source, R.id.panel_adjust, "field 'panelAdjust'", LinearLayout.class);
    target.panelFilter = Utils.findRequiredViewAsType(source, R.id.panel_filter, "field 'panelFilter'", LinearLayout.class);
    target.panelSticker = Utils.findRequiredViewAsType(source, R.id.panel_sticker, "field 'panelSticker'", LinearLayout.class);
    target.tabBeauty = Utils.findRequiredViewAsType(source, R.id.tab_beauty, "field 'tabBeauty'", TextView.class);
    target.tabAdjust = Utils.findRequiredViewAsType(source, R.id.tab_adjust, "field 'tabAdjust'", TextView.class);
    target.tabFilter = Utils.findRequiredViewAsType(source, R.id.tab_filter, "field 'tabFilter'", TextView.class);
    target.tabSticker = Utils.findRequiredViewAsType(source, R.id.tab_sticker, "field 'tabSticker'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_capture, "field 'ivCapture' and method 'onViewClicked'");
    target.ivCapture = Utils.castView(view, R.id.iv_capture, "field 'ivCapture'", ImageView.class);
    view4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_gallery, "field 'ivGallery' and method 'onViewClicked'");
    target.ivGallery = Utils.castView(view, R.id.iv_gallery, "field 'ivGallery'", ImageView.class);
    view5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.stickerOverlay = Utils.findRequiredViewAsType(source, R.id.sticker_overlay, "field 'stickerOverlay'", FrameLayout.class);
    target.overlayPreview = Utils.findRequiredViewAsType(source, R.id.overlay_preview, "field 'overlayPreview'", ImageView.class);
    // iv_back has no field on the fragment; view6 is the only reference to it, used just to remove
    // its listener.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    view6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public final void unbind() {
    // Target is read into a local and the field cleared before anything else, so a second call
    // sees null and throws.
    BeautyCameraFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field the constructor assigns is nulled, so a field added there needs a matching line
    // here.
    target.textureView = null;
    target.ivFlash = null;
    target.ivSwitchCamera = null;
    target.rvBeautyCategories = null;
    target.rvBeautySubtools = null;
    target.seekbarBeauty = null;
    target.tvSeekbarLabel = null;
    target.tvSeekbarValue = null;
    target.ivReset = null;
    target.rvAdjustTools = null;
    target.seekbarAdjust = null;
    target.tvAdjustSeekbarLabel = null;
    target.tvAdjustSeekbarValue = null;
    target.ivAdjustReset = null;
    target.rvFilters = null;
    target.rvStickers = null;
    target.panelBeauty = null;
    target.panelAdjust = null;
    target.panelFilter = null;
    target.panelSticker = null;
    target.tabBeauty = null;
    target.tabAdjust = null;
    target.tabFilter = null;
    target.tabSticker = null;
    target.ivCapture = null;
    target.ivGallery = null;
    target.stickerOverlay = null;
    target.overlayPreview = null;

    // Each anonymous listener captures target, so removing the listeners stops the views from
    // keeping the fragment reachable.
    view2.setOnClickListener(null);
    view2 = null;
    view3.setOnClickListener(null);
    view3 = null;
    view4.setOnClickListener(null);
    view4 = null;
    view5.setOnClickListener(null);
    view5 = null;
    view6.setOnClickListener(null);
    view6 = null;
  }
}
