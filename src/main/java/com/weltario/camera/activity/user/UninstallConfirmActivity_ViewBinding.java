/*
 * Binds UninstallConfirmActivity's views through ButterKnife: the constructor looks up every
 * required view in source, fills the activity's text and button fields, keeps each clickable view,
 * and attaches a forwarder that sends its clicks to onClicked. unbind undoes this by clearing the
 * fields, removing the listeners and dropping the references. It may run only once per binding,
 * because a second call finds target already null and throws.
 */
package com.weltario.camera.activity.user;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltario.camera.R;

public class UninstallConfirmActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  public UninstallConfirmActivity target;

  public View btnCleanView;

  public View homeButtonView;

  public View qqButtonView;

  public View adButtonView;

  public View exitButtonView;

  public View settingsButtonView;

  @UiThread
  public UninstallConfirmActivity_ViewBinding(UninstallConfirmActivity target, View source) {
    this.target = target;

    View view;
    // ButterKnife's required lookups throw if the id is missing or the view has the wrong type,
    // naming the field in the message.
    target.tvCacheSize = Utils.findRequiredViewAsType(source, R.id.tv_cache_size, "field 'tvCacheSize'", TextView.class);
    target.tvCachePercent = Utils.findRequiredViewAsType(source, R.id.tv_cache_percent, "field 'tvCachePercent'", TextView.class);
    // btn_clean is both a bound field and a click source, so it is found once, cast for the field,
    // and kept for its listener.
    view = Utils.findRequiredView(source, R.id.btn_clean, "field 'btnClean' and method 'onClicked'");
    target.btnClean = Utils.castView(view, R.id.btn_clean, "field 'btnClean'", Button.class);
    btnCleanView = view;
    view.setOnClickListener(new CleanClickForwarder(target));
    view = Utils.findRequiredView(source, R.id.iv_home, "method 'onClicked'");
    homeButtonView = view;
    view.setOnClickListener(new HomeClickForwarder(target));
    view = Utils.findRequiredView(source, R.id.iv_qq, "method 'onClicked'");
    qqButtonView = view;
    view.setOnClickListener(new QqClickForwarder(target));
    view = Utils.findRequiredView(source, R.id.iv_ad, "method 'onClicked'");
    adButtonView = view;
    view.setOnClickListener(new AdClickForwarder(target));
    view = Utils.findRequiredView(source, R.id.iv_exit, "method 'onClicked'");
    exitButtonView = view;
    view.setOnClickListener(new ExitClickForwarder(target));
    view = Utils.findRequiredView(source, R.id.iv_settings, "method 'onClicked'");
    settingsButtonView = view;
    view.setOnClickListener(new SettingsClickForwarder(target));
  }

  @Override
  @CallSuper
  public final void unbind() {
    UninstallConfirmActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCacheSize = null;
    target.tvCachePercent = null;
    target.btnClean = null;

    // Removing each listener drops the forwarder and its reference to the activity before the
    // stored view reference is cleared.
    btnCleanView.setOnClickListener(null);
    btnCleanView = null;
    homeButtonView.setOnClickListener(null);
    homeButtonView = null;
    qqButtonView.setOnClickListener(null);
    qqButtonView = null;
    adButtonView.setOnClickListener(null);
    adButtonView = null;
    exitButtonView.setOnClickListener(null);
    exitButtonView = null;
    settingsButtonView.setOnClickListener(null);
    settingsButtonView = null;
  }
}
