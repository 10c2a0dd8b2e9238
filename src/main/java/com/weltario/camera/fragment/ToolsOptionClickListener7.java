/*
 * Attached by ToolsFragment_ViewBinding to the lay_option5 tile; ButterKnife's debouncing base
 * filters rapid repeat clicks, and doClick forwards the rest to onViewClicked.
 */
package com.weltario.camera.fragment;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

public final class ToolsOptionClickListener7 extends DebouncingOnClickListener {
    public final ToolsFragment fragment;

    public ToolsOptionClickListener7(ToolsFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void doClick(View view) {
        this.fragment.onViewClicked(view);
    }
}
