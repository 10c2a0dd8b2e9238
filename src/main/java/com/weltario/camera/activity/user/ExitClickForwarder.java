/*
 * Sends every click on iv_exit that ButterKnife's debouncing lets through to
 * UninstallConfirmActivity.onClicked, which picks the action by id.
 */
package com.weltario.camera.activity.user;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

public final class ExitClickForwarder extends DebouncingOnClickListener {
  public final UninstallConfirmActivity activity;

  public ExitClickForwarder(UninstallConfirmActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void doClick(View view) {
    activity.onClicked(view);
  }
}
