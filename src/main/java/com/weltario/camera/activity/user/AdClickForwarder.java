/*
 * Forwards each debounced click on the iv_ad view, where UninstallConfirmActivity_ViewBinding
 * attaches it, to the activity's onClicked handler.
 */
package com.weltario.camera.activity.user;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

public final class AdClickForwarder extends DebouncingOnClickListener {
  public final UninstallConfirmActivity activity;

  public AdClickForwarder(UninstallConfirmActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void doClick(View view) {
    activity.onClicked(view);
  }
}
