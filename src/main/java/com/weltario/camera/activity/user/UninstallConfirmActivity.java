/*
 * Shows how much space the app's internal and external cache directories take, both as a formatted
 * size and as a percent of the app's data directory plus those caches, and handles the screen's
 * six buttons. getLayoutId, initStatusBar and initData override BaseActivity hooks; initData walks
 * directories with computeSize and labels the result through formatSize. onClicked, reached
 * through the ButterKnife forwarders, picks an action by view id: cleaning runs CacheCleanRunnable
 * on a new thread, and the other buttons open the main screen, an external link, the system
 * settings page or a nested popup. deleteRecursive removes a file tree depth-first.
 */
package com.weltario.camera.activity.user;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.weltario.camera.activity.tools.AdjustTabClickListener;
import com.weltario.camera.activity.tools.FilterTabClickListener;
import com.weltario.camera.common.UserDataCacheManager;

import java.io.File;
import java.math.BigDecimal;

import statusbar.WindowHelper;
import toast.ToastUtil;

public class UninstallConfirmActivity extends BaseActivity {
    /**
     * Sum of both cache directories in bytes, set by initData.
     */
    public long cacheSize;

    /**
     * Filled in by UninstallConfirmActivity_ViewBinding's constructor and set back to null by its
     * unbind, so it is usable only between the two.
     */
    @BindView(R.id.tv_cache_size)
    public TextView tvCacheSize;

    @BindView(R.id.tv_cache_percent)
    public TextView tvCachePercent;

    @BindView(R.id.btn_clean)
    public Button btnClean;

    /**
     * The layout must contain every id the binding looks up, since each lookup there is required
     * and fails if the view is absent.
     */
    @Override
    public final int getLayoutId() {
        return R.layout.uninstall_confirm_layout;
    }

    @Override
    public final void initStatusBar() {
        WindowHelper.setupStatusBar(this);
    }

    /**
     * Every directory walk runs on the calling thread, so the cost grows with the number of files;
     * a null or missing directory simply adds nothing.
     */
    @Override
    public final void initData() {
        // 获取应用缓存大小
        long cacheDirSize = 0;
        File rootCacheDir = UninstallConfirmActivity.this.getCacheDir();
        if (rootCacheDir != null && rootCacheDir.exists()) {
            cacheDirSize += computeSize(rootCacheDir);
        }
        File externalCacheDir = UninstallConfirmActivity.this.getExternalCacheDir();
        if (externalCacheDir != null && externalCacheDir.exists()) {
            cacheDirSize += computeSize(externalCacheDir);
        }

        // Keeps the exact byte count, while the label only gets formatSize's rounded text.
        cacheSize = cacheDirSize;
        String sizeText = formatSize(cacheDirSize);
        tvCacheSize.setText("可清理" + sizeText + "缓存");

        // 获取应用总占用空间
        long totalSize = 0;
        // Total is the data directory plus the cache directories outside it (the internal cache
        // normally lies inside it). The percent below is cache divided by this total.
        File dataDir = UninstallConfirmActivity.this.getDataDir();
        if (dataDir != null && dataDir.exists()) {
            totalSize += computeSize(dataDir);
        }
        File cacheDir = UninstallConfirmActivity.this.getCacheDir();
        // Skips the cache when its path lies under the data directory, so it is not counted twice;
        // with data at /d/app, a cache at /d/app/cache matches the prefix "/d/app/" and is left
        // out.
        if (cacheDir != null && cacheDir.exists() && !cacheDir.getPath().startsWith(dataDir + File.separator)) {
            totalSize += computeSize(cacheDir);
        }
        File externalCache = UninstallConfirmActivity.this.getExternalCacheDir();
        if (externalCache != null && externalCache.exists()) {
            totalSize += computeSize(externalCache);
        }

        double percent = 0;
        // Guards against dividing by zero; with nothing found the percent stays 0 and is shown as
        // 0.0.
        if (totalSize > 0) {
            percent = ((double) cacheDirSize / totalSize) * 100f;
        }

        // Rounds half-up to one decimal, e.g. 1000 cache bytes of 3000 total gives 33.333… and
        // then 33.3.
        BigDecimal bigDecimal = new BigDecimal(percent);
        bigDecimal = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);
        double actualValue = bigDecimal.doubleValue();

        tvCachePercent.setText("预计释放" + actualValue + "%占用空间");
    }

    /**
     * Adds up file lengths through all subdirectories, without counting the directory entries
     * themselves; a listFiles result of null contributes 0, and a plain path gives its own length,
     * which File reports as 0 when the file does not exist.
     */
    public final long computeSize(File fileOrDirectory) {
        long size = 0;
        if (fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();
            if (files != null) {
                for (File child : files) {
                    size += child.isDirectory() ? computeSize(child) : child.length();
                }
            }
        } else {
            size = fileOrDirectory.length();
        }
        return size;
    }

    /**
     * Uses 1024-based units: 512 gives "512B", 1536 gives "1.5KB", and 3145728 gives "3.0MB";
     * anything from 1 MB up stays in MB.
     */
    public final String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format("%.1fKB", size / 1024.0);
        } else {
            return String.format("%.1fMB", size / (1024.0 * 1024.0));
        }
    }

    public static final int DEFAULT_VALUE = 0;

    /**
     * Adds no flags, so a non-Activity context would need FLAG_ACTIVITY_NEW_TASK for this start to
     * work.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, UninstallConfirmActivity.class));
    }

    /**
     * One handler for all six ids; any other id falls to the empty default branch.
     */
    @OnClick({R.id.iv_home, R.id.btn_clean, R.id.iv_qq, R.id.iv_ad, R.id.iv_exit, R.id.iv_settings})
    public void onClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_clean:
                // The cleaning work runs on a separate thread so the main thread can keep showing
                // the loading state meanwhile.
                showLoading();
                new Thread(new CacheCleanRunnable(UninstallConfirmActivity.this, 2)).start();
                break;
            case R.id.iv_home:
                // FLAG_ACTIVITY_NEW_TASK lets this start succeed even if context is not an
                // Activity; finish then removes this screen.
                Intent intent = new Intent(context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                finish();
                break;
            case R.id.iv_qq:
                intent = new Intent();
                intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3DQQ_GROUP_KEY_PLACEHOLDER"));
                // When no installed app handles the link, startActivity throws and the user gets a
                // toast instead of a crash.
                try {
                    startActivity(intent);
                }catch (Exception e){
                    ToastUtil.show(context, "请安装QQ后重试", false);
                }
                break;
            case R.id.iv_ad:
                long time = System.currentTimeMillis();
                // The click time is stored before the popup appears, so it is recorded even if the
                // popup is dismissed right away.
                UserDataCacheManager.getInstance().setRemoveAdTime(time);
                BasePopupView popupView = new RemoveAdPopup(context);
                PopupInfo popupInfo = new PopupInfo();
                // The popup can be closed by touching outside it or by pressing back; PopupInfo is
                // filled in by hand and assigned directly to the view.
                popupInfo.dismissOnTouchOutside = popupInfo.dismissOnBackPressed = Boolean.TRUE;
                popupInfo.popupType = PopupType.Center;
                popupView.popupInfo = popupInfo;
                popupView.show();
                break;
            case R.id.iv_exit:
                // Follows the same path as the home button: start MainActivity in a new task, then
                // finish.
                intent = new Intent(context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                finish();
                break;
            case R.id.iv_settings:
                // Opens the system details page for this package, identified by a "package:" URI,
                // then closes this screen.
                intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Children are deleted before their parent, because File.delete on a directory works only once
     * it is empty; the first failure stops the walk and returns false.
     */
    public final boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            if (children != null) {
                for (String child : children) {
                    boolean success = deleteRecursive(new File(fileOrDirectory, child));
                    if (!success) {
                        return false;
                    }
                }
            }
        }
        // A null argument returns false; for a directory, this is reached only after all its
        // children were removed.
        return fileOrDirectory != null && fileOrDirectory.delete();
    }

    /**
     * setCacheSize has to be called before the popup is shown, because onCreate reads
     * cacheSizeText once to build the result message.
     */
    public static final class CacheCleanedPopup extends CenterPopupView {
        public static final int DEFAULT_FLAG = 0;

        public String cacheSizeText;

        public void setCacheSize(String cacheSize) {
            this.cacheSizeText = cacheSize;
        }

        public CacheCleanedPopup(Context context) {
            super(context);
        }

        @Override
        public int getImplLayoutId() {
            return R.layout.cache_clean_dialog_layout;
        }

        @Override
        public final void onCreate() {
            TextView textTitle = findViewById(R.id.tv_clean_result);
            textTitle.setText("已为你清理" + cacheSizeText + "内存，请继续使用甜美拍照相机");
            Button btnClose = findViewById(R.id.btn_clean_close);

            // The close button gets a listener constructed with this popup and the flag 1.
            btnClose.setOnClickListener(new FilterTabClickListener(this, 1));
        }
    }

    /**
     * Centered popup whose only wiring is its close button; the iv_ad branch of onClicked shows
     * it.
     */
    public static final class RemoveAdPopup extends CenterPopupView {
        public static final int DEFAULT_FLAG = 0;

        public RemoveAdPopup(Context context) {
            super(context);
        }

        @Override
        public int getImplLayoutId() {
            return R.layout.remove_ads_dialog_layout;
        }

        @Override
        public final void onCreate() {
            Button btnClose = findViewById(R.id.btn_remove_ad_close);

            btnClose.setOnClickListener(new AdjustTabClickListener(this, 1));
        }
    }
}
