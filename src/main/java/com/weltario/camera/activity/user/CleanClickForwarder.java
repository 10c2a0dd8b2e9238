/*
 * Forwards each debounced click on btn_clean, where UninstallConfirmActivity_ViewBinding attaches
 * it, to UninstallConfirmActivity.onClicked, which starts cleaning.
 */
package com.weltario.camera.activity.user;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

public final class CleanClickForwarder extends DebouncingOnClickListener {
  public final UninstallConfirmActivity activity;

  public CleanClickForwarder(UninstallConfirmActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void doClick(View view) {
    activity.onClicked(view);
  }
}
