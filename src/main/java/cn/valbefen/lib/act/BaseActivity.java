/*
 * Keeps a context alias and a loading dialog that is created lazily. onDestroy closes the dialog
 * and releases the view bindings before the platform teardown runs.
 */
package cn.valbefen.lib.act;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base screen: sets the layout from getLayoutId(), binds the views, then runs the status bar and
 * data hooks.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Context context;
    private Unbinder unbinder;
    private ProgressDialog loadingDialog;

    protected abstract int getLayoutId();

    protected void initStatusBar() {
    }

    protected void initData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(getLayoutId());
        // Binding has to follow setContentView so the views exist, and come before the hooks so
        // they can use the bound fields.
        unbinder = ButterKnife.bind(this);
        initStatusBar();
        initData();
    }

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            // The dialog is built once and reused. It cannot be dismissed with back, so every
            // showLoading needs a matching hideLoading.
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog from outliving the activity's window.
        hideLoading();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroy();
    }
}
