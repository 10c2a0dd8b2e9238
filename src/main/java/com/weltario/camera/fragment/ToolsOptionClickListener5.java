/*
 * Attached by ToolsFragment_ViewBinding to the lay_option6 tile; ButterKnife's debouncing base
 * filters rapid repeat clicks, and doClick forwards the rest to onViewClicked.
 */
package com.weltario.camera.fragment;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

public final class ToolsOptionClickListener5 extends DebouncingOnClickListener {
    public final ToolsFragment fragment;

    public ToolsOptionClickListener5(ToolsFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void doClick(View view) {
        this.fragment.onViewClicked(view);
    }
}
