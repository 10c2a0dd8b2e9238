package com.weltario.camera.activity.user;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

public final class CleanActivity_ViewBinding$CleanClickListener extends DebouncingOnClickListener {
  public final CleanActivity activity;

  public CleanActivity_ViewBinding$CleanClickListener(CleanActivity activity) {
    this.activity = activity;
  }

  @Override
  public void doClick(View p0) {
    this.activity.onClicked(p0);
  }
}
