/*
 * A fragment whose option tiles each start one tool once storage access is in place. A click first
 * passes the fast-click guard. Then requestStoragePermission picks the storage permissions that
 * fit the Android version. If any is missing, it shows an explanation dialog and asks through
 * Dexter only after the user confirms; otherwise it runs the Dexter check directly. The
 * ToolLaunchAction built for the tile runs only when every requested permission is granted.
 */
package com.weltario.camera.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import androidx.core.content.ContextCompat;

import butterknife.OnClick;

import cn.valbefen.lib.fragment.BaseFragment;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.core.PopupInfo;
import com.lxj.xpopup.enums.PopupType;
import com.weltario.camera.MApp;
import com.weltario.camera.R;
import com.weltario.camera.widget.dialog.DoubleTipsDialogView;

import java.util.List;

import click.ClickGuard;

import permissioncheck.PermissionErrorListener;

import toast.ToastUtil;

public class ToolsFragment extends BaseFragment {
    public static final int INITIAL_VALUE = 0;

    @Override
    public final void initView() {

    }

    @Override
    public final void lazyLoad() {
        // The flag is set once, the first time the view exists and is visible. Later calls return
        // early, and no data is loaded here.
        if (this.isViewCreated && this.isUserVisible) {
            if (this.isDataLoaded) {
                return;
            }
            this.isDataLoaded = true;
        }
    }


    @Override
    public final int getLayoutId() {
        return R.layout.fragment_tools;
    }

    /**
     * Each tile passes its own code to ToolLaunchAction, and the codes do not follow the id
     * numbers. For example, lay_option6 gives 3 and lay_option5 gives 5.
     */
    @OnClick({R.id.lay_option1, R.id.lay_option2, R.id.lay_option3, R.id.lay_option4, R.id.lay_option6, R.id.lay_option7, R.id.lay_option5})
    public void onViewClicked(View view) {
        // Rapid repeat clicks are dropped here, before any dialog or permission request starts.
        if (ClickGuard.isFastClick(mContext)) {
            return;
        }
        // Each message appears in the confirmation dialog only when access is missing. When access
        // is already held, the message is unused.
        switch (view.getId()) {
            case R.id.lay_option1:
                requestStoragePermission("证件照功能将需要授权获取多媒体读写权限（用于读取编辑证件照），确定授权使用？", new ToolLaunchAction(this, 1));
                break;
            case R.id.lay_option2:
                requestStoragePermission("去水印功能将需要授权获取多媒体读写权限（用于读取图片并保存结果），确定授权使用？", new ToolLaunchAction(this, 6));
                break;
            case R.id.lay_option3:
                requestStoragePermission("加水印功能将需要授权获取多媒体读写权限（用于读取图片并添加水印），确定授权使用？", new ToolLaunchAction(this, 4));
                break;
            case R.id.lay_option4:
                requestStoragePermission("图片压缩功能将需要授权获取多媒体读写权限（用于读取图片并保存压缩结果），确定授权使用？", new ToolLaunchAction(this, 2));
                break;
            case R.id.lay_option6:
                requestStoragePermission("格式转换功能将需要授权获取多媒体读写权限（用于读取图片并保存转换结果），确定授权使用？", new ToolLaunchAction(this, 3));
                break;
            case R.id.lay_option7:
                requestStoragePermission("LIVE动画功能将需要授权获取多媒体读写权限（用于读取图片并导出 GIF），确定授权使用？", new ToolLaunchAction(this, 7));
                break;
            case R.id.lay_option5:
                requestStoragePermission("变手办功能将需要授权获取多媒体读写权限（用于读取图片并保存手办效果），确定授权使用？", new ToolLaunchAction(this, 5));
                break;
        }
    }

    /**
     * 获取存储权限
     */
    public final void requestStoragePermission(String message, Runnable onGranted) {
        boolean deniedStorage = false;
        String[] sdCardPermissions;
        // Below API 30 both read and write external storage must be granted and both are
        // requested. From API 30 on, only read is checked and requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            //Android 11 以下
            deniedStorage = ContextCompat.checkSelfPermission(MApp.instance.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED  ||
                    ContextCompat.checkSelfPermission(MApp.instance.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
            sdCardPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        } else {
            deniedStorage = ContextCompat.checkSelfPermission(MApp.instance.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED;
            sdCardPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        if (deniedStorage) {
            DoubleTipsDialogView dialog = new DoubleTipsDialogView(mContext, message, false);
            dialog.setOnClickSubmitListener(new DoubleTipsDialogView.OnClickSubmitListener() {
                @Override
                public void onSubmit() {
                    // The dialog stays open while Dexter asks and is dismissed in the result
                    // callback, before onGranted runs. onSameThread makes Dexter deliver the
                    // result on the thread that called check().
                    Dexter.withContext(mContext)
                            .withPermissions(sdCardPermissions)
                            .withListener(new MultiplePermissionsListener() {
                                @Override
                                public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                                    dialog.dismiss();
                                    if (multiplePermissionsReport.areAllPermissionsGranted()) {
                                        onGranted.run();
                                    }
                                    if (multiplePermissionsReport.isAnyPermissionPermanentlyDenied()) {
                                        ToastUtil.show("请授予存储权限！");
                                    }
                                }

                                @Override
                                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                                    permissionToken.continuePermissionRequest();
                                }
                            }).withErrorListener(PermissionErrorListener.INSTANCE)
                            .onSameThread()
                            .check();
                }

                // Cancelling does nothing, so onGranted never runs for this click.
                @Override
                public void onCancel() {

                }
            });
            PopupInfo popupInfo = new PopupInfo();
            // The popup is centred only if the dialog is a CenterPopupView, and shown at
            // the bottom otherwise.
            if (dialog instanceof CenterPopupView) {
                popupInfo.popupType = PopupType.Center;
            } else {
                popupInfo.popupType = PopupType.Bottom;
            }
            dialog.popupInfo = popupInfo;
            dialog.show();
        } else {
            // If access is already held, Dexter still runs the check, and the listener then runs
            // onGranted.
            Dexter.withContext(mContext)
                    .withPermissions(sdCardPermissions)
                    .withListener(new PermissionsListener(onGranted))
                    .withErrorListener(PermissionErrorListener.INSTANCE)
                    .onSameThread()
                    .check();
        }
    }

}
