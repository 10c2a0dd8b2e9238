/*
 * Hosts the main screen's feature buttons and routes each tap to its flow. Image editing and
 * collage first confirm storage permission: if it is missing, a tips dialog is shown; if it is
 * present, a Dexter check runs and its listener carries the flow on. Beauty camera checks camera
 * and read access, some buttons open activities directly, and the mini-program buttons launch mini
 * programs through the WeChat SDK. The fragment registers with BusManager in initData and
 * unregisters in onDestroy. Photos chosen elsewhere return through onActivityResult with request
 * code 1, are stored on photoPicker and are forwarded to PolishEditorActivity.
 */
package com.weltario.camera.fragment.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import b2.BusManager;

import butterknife.BindView;
import butterknife.OnClick;

import cn.valbefen.lib.fragment.BaseFragment;

import com.karumi.dexter.Dexter;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.core.PopupInfo;
import com.lxj.xpopup.enums.PopupType;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.youth.banner.Banner;
import com.weltario.camera.MApp;
import com.weltario.camera.R;
import com.weltario.camera.activity.FillLightActivity;
import com.weltario.camera.activity.PhotoKnowledgeActivity;
import com.weltario.camera.activity.user.PSActivity;
import com.weltario.camera.widget.dialog.DoubleTipsDialogView;
import com.weltario.psd.activities.PolishEditorActivity;

import click.ClickGuard;

import m7.CameraPermissionClickListener;
import m7.CollageDialogSubmitListener;
import m7.CollagePermissionListener;
import m7.CropDialogSubmitListener;
import m7.CropPermissionListener;

import permissioncheck.PermissionErrorListener;
import r8.PhotoPicker;
import toast.ToastUtil;
import v3.MainFragmentTask;

public class MainFragment extends BaseFragment {
    /**
     * Every mini-program case uses this one value, so all of them launch the release build type.
     */
    public static final int MINI_PROGRAM_TYPE = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
    @BindView(R.id.flAd)
    public FrameLayout flAd;
    @BindView(R.id.adBanner)
    public Banner adBanner;
    @BindView(R.id.llMinapp)
    public LinearLayout llMinapp;
    /**
     * Created in initData and recreated in onActivityResult when null, so the result path has a
     * picker even if initData has not run. It holds the last selected-photos string handed to the
     * editor.
     */
    public PhotoPicker photoPicker;

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    public final void initData() {
        // Registration here is paired with the unregister in onDestroy, so the bus can reach this
        // fragment for its whole life between the two calls.
        BusManager.getInstance().register(this);
        photoPicker = new PhotoPicker(mContext);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void lazyLoad() {
        // Sets isDataLoaded only on the first call where the view exists and is visible. Later
        // calls see the flag and do nothing, so any one-time loading placed in this block runs at
        // most once.
        if (isViewCreated && isUserVisible && !isDataLoaded) {
            isDataLoaded = true;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, cancellation included, returns here without touching
        // photoPicker or starting the editor.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Request code 1 is the photo-selection result. Other request codes with RESULT_OK pass
        // this check and do nothing more.
        if (requestCode == 1) {
            if (photoPicker == null) {
                photoPicker = new PhotoPicker(mContext);
            }
            // A null data intent leaves selectedPhotos null, and that null is then put into the
            // editor intent below unchanged.
            photoPicker.selectedPhotos = data == null ? null : data.getStringExtra("SELECTED_PHOTOS");
            // Posting queues MainFragmentTask on the main looper, so it runs only after this
            // method, including the startActivity call, has returned.
            new Handler(Looper.getMainLooper())
                    .post(new MainFragmentTask(this, 3));
            Intent intent = new Intent(mContext, PolishEditorActivity.class);
            intent.putExtra("SELECTED_PHOTOS", photoPicker.selectedPhotos);
            startActivity(intent);
        }

    }


    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Unregistering after super.onDestroy ends the pairing begun in initData, so the bus no
        // longer holds this destroyed fragment.
        BusManager.getInstance().unregister(this);
    }

    /**
     * One handler serves every bound view. Each case ends in return, so no case falls through into
     * the next.
     */
    @OnClick({R.id.btn_polish, R.id.btn_collage, R.id.btn_camera_beauty, R.id.btn_fillLight, R.id.btn_Photo_knowledge, R.id.btn_edition, R.id.miniApp4, R.id.miniApp3, R.id.miniApp1, R.id.miniApp2, R.id.llMall})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_polish: {
                // A fast repeated tap returns early, so one burst of taps cannot open two dialogs
                // or start two permission checks.
                if (ClickGuard.isFastClick(mContext))
                    return;
                boolean permission;
                // From Android 11 (API 30) only read access is checked. On older versions both
                // read and write must be granted, so a device granted only read still gets the
                // dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    permission = ContextCompat.checkSelfPermission(MApp.instance.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                } else {
                    permission = ContextCompat.checkSelfPermission(MApp.instance.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(MApp.instance.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                }
                if (!permission) {
                    // With permission missing, an explanation dialog is shown and its submit
                    // listener takes over; this tap ends once the dialog is up.
                    DoubleTipsDialogView dialogView = new DoubleTipsDialogView(mContext, "\u56fe\u7247\u526a\u8f91\u529f\u80fd\u5c06\u9700\u8981\u6388\u6743\u83b7\u53d6\u591a\u5a92\u4f53\u8bfb\u5199\u6743\u9650\uff08\u7528\u4e8e\u5b58\u50a8\u8bfb\u53d6\u56fe\u7247\uff09\uff0c\u786e\u5b9a\u6388\u6743\u4f7f\u7528\uff1f", false);
                    dialogView.setOnClickSubmitListener(new CropDialogSubmitListener(this, dialogView));
                    PopupInfo popupInfo = new PopupInfo();
                    // The popup type has to be set before show(). It is Center only when the
                    // dialog view is a CenterPopupView, otherwise Bottom.
                    if (dialogView instanceof CenterPopupView) {
                        popupInfo.popupType = PopupType.Center;
                    } else {
                        popupInfo.popupType = PopupType.Bottom;
                    }
                    dialogView.popupInfo = popupInfo;
                    dialogView.show();
                    return;
                } else {
                    String[] permissions;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        //存储
                        permissions = new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        };
                    } else {
                        //存储
                        permissions = new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        };
                    }
                    // Even when access is already granted, the request goes through Dexter so that
                    // CropPermissionListener continues the flow. The array matches exactly the
                    // permissions checked above for the same SDK level, onSameThread delivers the
                    // callbacks on the calling thread, and Dexter errors go to
                    // PermissionErrorListener.INSTANCE.
                    Dexter.withContext(mContext)
                            .withPermissions(permissions)
                            .withListener(new CropPermissionListener(this))
                            .withErrorListener(PermissionErrorListener.INSTANCE)
                            .onSameThread()
                            .check();
                }
                return;
            }
            case R.id.btn_fillLight:
                if (ClickGuard.isFastClick(mContext))
                    return;
                startActivity(new Intent(mContext, FillLightActivity.class));
                return;
            case R.id.btn_edition:
                if (ClickGuard.isFastClick(mContext))
                    return;
                PSActivity.startActivity(mContext);
                return;
            case R.id.btn_camera_beauty:
                if (ClickGuard.isFastClick(mContext))
                    return;
                // Camera and read storage are checked on every SDK version, and write access is
                // not checked. If either one is missing, the dialog is shown.
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    DoubleTipsDialogView dialogView = new DoubleTipsDialogView(mContext, "\u62cd\u7167\u7f8e\u989c\u529f\u80fd\u5c06\u9700\u8981\u6388\u6743\u83b7\u53d6\u62cd\u7167\u6743\u9650\uff08\u7528\u4e8e\u5b9e\u65f6\u7f8e\u989c\u62cd\u7167\uff09\u548c\u591a\u5a92\u4f53\u8bfb\u5199\u6743\u9650\uff08\u7528\u4e8e\u4fdd\u5b58\u548c\u8bfb\u53d6\u7167\u7247\uff09\uff0c\u786e\u5b9a\u6388\u6743\u4f7f\u7528\uff1f", false);
                    dialogView.setOnClickSubmitListener(new CameraPermissionClickListener(this, dialogView));
                    PopupInfo popupInfo = new PopupInfo();
                    // Same popup-type choice as in the polish case: Center for a CenterPopupView,
                    // otherwise Bottom.
                    if (dialogView instanceof CenterPopupView) {
                        popupInfo.popupType = PopupType.Center;
                    } else {
                        popupInfo.popupType = PopupType.Bottom;
                    }
                    dialogView.popupInfo = popupInfo;
                    dialogView.show();
                    return;
                } else {
                    // With both permissions granted, the camera screen opens directly, with no
                    // Dexter request.
                    startActivity(new Intent(mContext, BeautyCameraActivity.class));
                    return;
                }
            // Mirrors the polish case step for step. Only the dialog text and the submit and
            // permission listeners differ.
            case R.id.btn_collage: {
                if (ClickGuard.isFastClick(mContext))
                    return;
                boolean permission;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    permission = ContextCompat.checkSelfPermission(MApp.instance.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                } else {
                    permission = ContextCompat.checkSelfPermission(MApp.instance.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(MApp.instance.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                }
                if (!permission) {
                    DoubleTipsDialogView dialogView = new DoubleTipsDialogView(mContext, "\u56fe\u7247\u62fc\u8d34\u529f\u80fd\u5c06\u9700\u8981\u6388\u6743\u83b7\u53d6\u591a\u5a92\u4f53\u8bfb\u5199\u6743\u9650\uff08\u7528\u4e8e\u5b58\u50a8\u8bfb\u53d6\u56fe\u7247\uff09\uff0c\u786e\u5b9a\u6388\u6743\u4f7f\u7528\uff1f", false);
                    dialogView.setOnClickSubmitListener(new CollageDialogSubmitListener(this, dialogView));
                    PopupInfo popupInfo = new PopupInfo();
                    if (dialogView instanceof CenterPopupView) {
                        popupInfo.popupType = PopupType.Center;
                    } else {
                        popupInfo.popupType = PopupType.Bottom;
                    }
                    dialogView.popupInfo = popupInfo;
                    dialogView.show();
                    return;
                } else {
                    String[] permissions;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        //存储
                        permissions = new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        };
                    } else {
                        //存储
                        permissions = new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        };
                    }
                    Dexter.withContext(mContext)
                            .withPermissions(permissions)
                            .withListener(new CollagePermissionListener(this))
                            .withErrorListener(PermissionErrorListener.INSTANCE)
                            .onSameThread()
                            .check();
                }
                return;
            }
            case R.id.llMall: {
                // MApp.wxApi is used only for this installed check. When the client is missing, a
                // toast is shown and nothing is launched.
                if (!MApp.wxApi.isWXAppInstalled()) {
                    ToastUtil.show("\u8bf7\u5148\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef\uff01");
                    return;
                }
                // A fresh API instance is created on each tap instead of reusing MApp.wxApi.
                IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                // userName selects which mini program opens. The five launch cases differ only in
                // this value.
                req.userName = "YOUR_MINI_PROGRAM_ID_1";
                // An empty path is sent unchanged, so no specific page within the mini program is
                // requested here.
                req.path = "";
                req.miniprogramType = MINI_PROGRAM_TYPE;
                // sendReq hands the request to the client app. Its boolean return is not checked,
                // so a failed send shows nothing.
                api.sendReq(req);
                return;
            }
            // Same launch sequence as llMall, with a different mini program id.
            case R.id.miniApp1: {
                if (!MApp.wxApi.isWXAppInstalled()) {
                    ToastUtil.show("\u8bf7\u5148\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef\uff01");
                    return;
                }
                IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = "YOUR_MINI_PROGRAM_ID_2";
                req.path = "";
                req.miniprogramType = MINI_PROGRAM_TYPE;
                api.sendReq(req);
                return;
            }
            // Same launch sequence again; only the userName value differs.
            case R.id.miniApp2: {
                if (!MApp.wxApi.isWXAppInstalled()) {
                    ToastUtil.show("\u8bf7\u5148\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef\uff01");
                    return;
                }
                IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = "YOUR_MINI_PROGRAM_ID_3";
                req.path = "";
                req.miniprogramType = MINI_PROGRAM_TYPE;
                api.sendReq(req);
                return;
            }
            // Same launch sequence again; only the userName value differs.
            case R.id.miniApp3: {
                if (!MApp.wxApi.isWXAppInstalled()) {
                    ToastUtil.show("\u8bf7\u5148\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef\uff01");
                    return;
                }
                IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = "YOUR_MINI_PROGRAM_ID_4";
                req.path = "";
                req.miniprogramType = MINI_PROGRAM_TYPE;
                api.sendReq(req);
                return;
            }
            // Same launch sequence again; only the userName value differs.
            case R.id.miniApp4: {
                if (!MApp.wxApi.isWXAppInstalled()) {
                    ToastUtil.show("\u8bf7\u5148\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef\uff01");
                    return;
                }
                IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = "YOUR_MINI_PROGRAM_ID_5";
                req.path = "";
                req.miniprogramType = MINI_PROGRAM_TYPE;
                api.sendReq(req);
                return;
            }
            case R.id.btn_Photo_knowledge:
                // Opens directly, with no ClickGuard check and no permission check, so repeated
                // fast taps each start the activity.
                startActivity(new Intent(mContext, PhotoKnowledgeActivity.class));
                return;
        }
    }
}
