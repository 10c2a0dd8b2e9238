/*
 * Passes debounced clicks on iv_qq, as wired by UninstallConfirmActivity_ViewBinding, to
 * UninstallConfirmActivity.onClicked, which opens an external link.
 */
package com.weltario.camera.activity.user;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

public final class QqClickForwarder extends DebouncingOnClickListener {
  public final UninstallConfirmActivity activity;

  public QqClickForwarder(UninstallConfirmActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void doClick(View view) {
    activity.onClicked(view);
  }
}
