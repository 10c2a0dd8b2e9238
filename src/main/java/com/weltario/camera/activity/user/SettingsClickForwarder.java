/*
 * Relays debounced clicks on iv_settings, wired by UninstallConfirmActivity_ViewBinding, to
 * UninstallConfirmActivity.onClicked, which opens the app details page.
 */
package com.weltario.camera.activity.user;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

public final class SettingsClickForwarder extends DebouncingOnClickListener {
  public final UninstallConfirmActivity activity;

  public SettingsClickForwarder(UninstallConfirmActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void doClick(View view) {
    activity.onClicked(view);
  }
}
