/*
 * Shows how much space the app's internal and external cache directories take, as a size and as a
 * share of the data partition's total size, and deletes them on request. initData measures once
 * and keeps the byte count in cacheSize; the clean action deletes both trees and then shows a
 * popup with that stored count, so the reported figure is the one measured before deletion.
 * Another action records the current time through UserDataCacheManager and shows a popup, and the
 * back action opens MainActivity. Both popups can be closed only through their own buttons.
 */
package com.weltario.camera.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.valbefen.lib.act.BaseActivity;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.core.PopupInfo;
import com.lxj.xpopup.enums.PopupType;
import com.weltario.camera.R;
import com.weltario.camera.activity.MainActivity;
import com.weltario.camera.activity.tools.ActionClickListener;
import com.weltario.camera.activity.tools.BackClickListener;
import com.weltario.camera.common.UserDataCacheManager;

import java.io.File;
import java.math.BigDecimal;

import statusbar.WindowHelper;
import toast.ToastUtil;

public class CleanActivity extends BaseActivity {

    @BindView(R.id.tv_cache_size)
    public TextView tvCacheSize;
    @BindView(R.id.tv_cache_percent)
    public TextView tvCachePercent;
    @BindView(R.id.btn_clean)
    public Button btnClean;

    /**
     * Byte total from the last initData run; the clean action reports this value instead of
     * measuring again.
     */
    public long cacheSize;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initData();
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_clean;
    }

    /**
     * Needs the bound text views to be set before it runs. An error while measuring keeps the
     * partial total already summed, so a failure on the external directory still shows the
     * internal size.
     */
    @Override
    public final void initData() {
        // 计算缓存大小
        long size = 0;
        try {
            File cacheDir = getCacheDir();
            if (cacheDir.exists()) {
                size += computeSize(cacheDir);
            }
            File externalCacheDir = getExternalCacheDir();
            if (externalCacheDir != null && externalCacheDir.exists()) {
                size += computeSize(externalCacheDir);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cacheSize = size;

        String sizeStr = formatSize(size);
        tvCacheSize.setText("" + sizeStr + "");

        // 计算占比
        long totalSpace = 0;
        // getTotalSpace is the partition's full size, not its free space; any failure leaves it 0
        // and the percent text empty.
        try {
            File dataDir = getDataDir();
            totalSpace = dataDir.getTotalSpace();
        } catch (Exception e) {
        }

        if (totalSpace > 0) {
            // Percent of the whole partition, rounded half-up to one decimal: 50 MiB on a 64 GiB
            // partition is about 0.076 and shows as 0.1. No percent sign or unit is added.
            double percent = (double) cacheSize / totalSpace * 100;
            tvCachePercent.setText("" + new BigDecimal(percent).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "");
        } else {
            tvCachePercent.setText("");
        }
    }

    @OnClick({R.id.btn_back, R.id.btn_clean, R.id.btn_remove_ad})
    public void onClicked(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // 首页
                Intent intent = new Intent(this, MainActivity.class);
                // Opens the home screen, then closes this one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_clean:
                // 清理缓存
                try {
                    // Removes the cache directories themselves along with their contents; the size
                    // and percent texts on screen are not refreshed afterwards.
                    deleteRecursively(getCacheDir());
                    File externalCacheDir = getExternalCacheDir();
                    if (externalCacheDir != null) {
                        deleteRecursively(externalCacheDir);
                    }
                    // 显示清理成功弹窗
                    CacheSizePopup popup = new CacheSizePopup(this);
                    popup.setCacheSize(formatSize(cacheSize));
                    PopupInfo popupInfo = new PopupInfo();
                    // With outside-touch and back-press dismissal off, the popup's own button is
                    // the only way to close it.
                    popupInfo.dismissOnTouchOutside = popupInfo.dismissOnBackPressed = Boolean.FALSE;
                    popupInfo.popupType = PopupType.Center;
                    popup.popupInfo = popupInfo;
                    popup.show();
                } catch (Exception e) {
                    // Any failure during deletion or popup setup shows a toast instead of the
                    // popup.
                    ToastUtil.show(this, "", false);
                }
                break;
            case R.id.btn_remove_ad:
                // 消除广告
                long currentTime = System.currentTimeMillis();
                // The stored value is the current time in milliseconds since the epoch.
                UserDataCacheManager.getInstance().setRemoveAdTime(currentTime);
                BasePopupView removeAdPopup = new RemoveAdPopup(context);
                PopupInfo popupInfo = new PopupInfo();
                popupInfo.dismissOnTouchOutside = popupInfo.dismissOnBackPressed = Boolean.FALSE;
                popupInfo.popupType = PopupType.Center;
                removeAdPopup.popupInfo = popupInfo;
                removeAdPopup.show();
                break;
        }
    }

    /**
     * Picks the divisor from the byte count and returns only the number, with no unit. 1536 gives
     * 1.5, 5,000,000 gives 4.8 (4.77 rounded half-up), and sizes from 1 GiB up keep two decimals;
     * converting back to double drops trailing zeros, so 3 GiB prints as 3.0.
     */
    public final String formatSize(long size) {
        if (size < 1024) {
            return size + "";
        } else if (size < 1024 * 1024) {
            return new BigDecimal(size / 1024.0).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "";
        } else if (size < 1024 * 1024 * 1024) {
            return new BigDecimal(size / (1024.0 * 1024)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "";
        } else {
            return new BigDecimal(size / (1024.0 * 1024 * 1024)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "";
        }
    }

    /**
     * Adds up file lengths depth-first; directories add nothing themselves. listFiles returns null
     * for a non-directory or unreadable folder, which counts as 0.
     */
    public final long computeSize(File file) {
        long size = 0;
        File[] fileList = file.listFiles();
        if (fileList != null) {
            for (File childFile : fileList) {
                if (childFile.isDirectory()) {
                    size += computeSize(childFile);
                } else {
                    size += childFile.length();
                }
            }
        }
        return size;
    }

    /**
     * Null or missing paths are ignored, and every delete result is discarded, so files that
     * cannot be removed stay without any notice.
     */
    public final void deleteRecursively(File file) {
        if (file == null || !file.exists()) return;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteRecursively(child);
                } else {
                    child.delete(); // 文件直接删除
                }
            }
        }
        file.delete(); // 空文件夹在列表为空时会被删，但 delete() 对非空目录会失败；上面子项已删，最后再删自己
    }

    /**
     * 清理成功弹窗
     */
    public static final class CacheSizePopup extends CenterPopupView {

        /**
         * Set through setCacheSize before show(); onCreate copies it into the layout.
         */
        public String cacheSizeText;

        public void setCacheSize(String cacheSize) {
            this.cacheSizeText = cacheSize;
        }

        @Override
        public int getImplLayoutId() {
            return R.layout.dialog_clean_success;
        }

        public CacheSizePopup(Context context) {
            super(context);
        }

        /**
         * Runs when the popup content is built, so cacheSizeText must already be set; left unset,
         * the text reads "null".
         */
        @Override
        public final void onCreate() {
            TextView tvCacheSize = findViewById(R.id.tv_clean_size);
            tvCacheSize.setText("" + cacheSizeText + "");
            Button btnBack = findViewById(R.id.btn_clean_ok);
            btnBack.setOnClickListener(new BackClickListener(this, 2));
        }
    }

    /**
     * Shown after the remove-ad time is stored; all it does is wire its button to
     * ActionClickListener.
     */
    public static final class RemoveAdPopup extends CenterPopupView {

        public RemoveAdPopup(Context context) {
            super(context);
        }

        @Override
        public int getImplLayoutId() {
            return R.layout.dialog_disable_ad;
        }

        @Override
        public final void onCreate() {
            Button btnDisableAd = findViewById(R.id.btn_disable_ad);
            btnDisableAd.setOnClickListener(new ActionClickListener(this, 2));
        }
    }

    @Override
    public final void initStatusBar() {
        WindowHelper.setupStatusBar(this);
    }
}
