/*
 * ButterKnife-style binding that wires the seven option tiles of the tools layout to
 * ToolsFragment.onViewClicked through seven debouncing listener classes, and detaches them again
 * in unbind(). Field and listener numbers follow binding order, not ids: view5 holds lay_option6,
 * view6 holds lay_option7 and view7 holds lay_option5.
 */
package com.weltario.camera.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltario.camera.R;

public class ToolsFragment_ViewBinding implements Unbinder {
    public ToolsFragment target;
    public View view1;
    public View view2;
    public View view3;
    public View view4;
    public View view5;
    public View view6;
    public View view7;

    @UiThread
    public ToolsFragment_ViewBinding(ToolsFragment toolsFragment, View view) {
        this.target = toolsFragment;
        View optionView = Utils.findRequiredView(view, R.id.lay_option1, "method 'onViewClicked'");
        this.view1 = optionView;
        optionView.setOnClickListener(new ToolsOptionClickListener1(toolsFragment));
        optionView = Utils.findRequiredView(view, R.id.lay_option2, "method 'onViewClicked'");
        this.view2 = optionView;
        optionView.setOnClickListener(new ToolsOptionClickListener2(toolsFragment));
        optionView = Utils.findRequiredView(view, R.id.lay_option3, "method 'onViewClicked'");
        this.view3 = optionView;
        optionView.setOnClickListener(new ToolsOptionClickListener3(toolsFragment));
        optionView = Utils.findRequiredView(view, R.id.lay_option4, "method 'onViewClicked'");
        this.view4 = optionView;
        optionView.setOnClickListener(new ToolsOptionClickListener4(toolsFragment));
        optionView = Utils.findRequiredView(view, R.id.lay_option6, "method 'onViewClicked'");
        this.view5 = optionView;
        optionView.setOnClickListener(new ToolsOptionClickListener5(toolsFragment));
        optionView = Utils.findRequiredView(view, R.id.lay_option7, "method 'onViewClicked'");
        this.view6 = optionView;
        optionView.setOnClickListener(new ToolsOptionClickListener6(toolsFragment));
        optionView = Utils.findRequiredView(view, R.id.lay_option5, "method 'onViewClicked'");
        this.view7 = optionView;
        optionView.setOnClickListener(new ToolsOptionClickListener7(toolsFragment));
    }

    @Override
    @CallSuper
    public final void unbind() {
        // target also serves as the bound flag. The first call clears it together with every
        // listener and view reference, and any later call finds it null and throws
        // IllegalStateException. Subclasses that override this must call it.
        if (this.target != null) {
            this.target = null;
            this.view1.setOnClickListener(null);
            this.view1 = null;
            this.view2.setOnClickListener(null);
            this.view2 = null;
            this.view3.setOnClickListener(null);
            this.view3 = null;
            this.view4.setOnClickListener(null);
            this.view4 = null;
            this.view5.setOnClickListener(null);
            this.view5 = null;
            this.view6.setOnClickListener(null);
            this.view6 = null;
            this.view7.setOnClickListener(null);
            this.view7 = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }


}
