/*
 * Binds CleanActivity's views: the constructor looks up the required views, stores three of them
 * in the activity's fields, and attaches debouncing click listeners that all forward to onClicked.
 * The views that carry listeners are kept in fields so unbind can detach them. unbind may run only
 * once, after which every reference is null.
 */
package com.weltario.camera.activity.user;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltario.camera.R;

public class CleanActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; a second unbind call throws.
   */
  public CleanActivity activity;

  public View view2131361872;

  public View view2131361970;

  public View view2131361973;

  @UiThread
  public CleanActivity_ViewBinding(final CleanActivity activity, View source) {
    this.activity = activity;

    View view;
    activity.tvCacheSize = Utils.findRequiredViewAsType(source, R.id.tv_cache_size, "field 'tvCacheSize'", TextView.class);
    activity.tvCachePercent = Utils.findRequiredViewAsType(source, R.id.tv_cache_percent, "field 'tvCachePercent'", TextView.class);
    // btn_clean is both a field and a click target, so it is found once as a plain View and then
    // cast instead of being looked up twice.
    view = Utils.findRequiredView(source, R.id.btn_clean, "field 'btnClean' and method 'onClicked'");
    activity.btnClean = Utils.castView(view, R.id.btn_clean, "field 'btnClean'", Button.class);
    view2131361970 = view;
    view.setOnClickListener(new CleanClickListener(activity));
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClicked'");
    view2131361973 = view;
    view.setOnClickListener(new HomeClickListener(activity));
    view = Utils.findRequiredView(source, R.id.btn_remove_ad, "method 'onClicked'");
    view2131361872 = view;
    view.setOnClickListener(new RemoveAdClickListener(activity));
  }

  @Override
  @CallSuper
  public void unbind() {
    CleanActivity target = this.activity;
    // Stops a second unbind from running.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    target.tvCacheSize = null;
    target.tvCachePercent = null;
    target.btnClean = null;

    // Removing the listeners drops their reference to the activity, so the views no longer hold
    // it.
    view2131361970.setOnClickListener(null);
    view2131361970 = null;
    view2131361973.setOnClickListener(null);
    view2131361973 = null;
    view2131361872.setOnClickListener(null);
    view2131361872 = null;
  }

  /**
   * Each of the three listener classes only forwards to onClicked, which tells the buttons apart
   * by view id; the debouncing base class drops repeated clicks in quick succession.
   */
  public static final class CleanClickListener extends DebouncingOnClickListener {
    public final CleanActivity activity;

    public CleanClickListener(CleanActivity activity) {
      this.activity = activity;
    }

    @Override
    public void doClick(View view) {
      this.activity.onClicked(view);
    }
  }

  public static final class HomeClickListener extends DebouncingOnClickListener {
    public final CleanActivity activity;

    public HomeClickListener(CleanActivity activity) {
      this.activity = activity;
    }

    @Override
    public void doClick(View view) {
      this.activity.onClicked(view);
    }
  }

  public static final class RemoveAdClickListener extends DebouncingOnClickListener {
    public final CleanActivity activity;

    public RemoveAdClickListener(CleanActivity activity) {
      this.activity = activity;
    }

    @Override
    public void doClick(View view) {
      this.activity.onClicked(view);
    }
  }
}
