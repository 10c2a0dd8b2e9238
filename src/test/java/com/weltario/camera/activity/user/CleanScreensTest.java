/*
 * Robolectric tests for two screens reached through launcher shortcuts: a cache-cleaning screen
 * and an uninstall screen. Each test opens its screen the way the launcher would. It reads the
 * shortcut XML that MainActivity's metadata points to, then builds the activity named by the
 * matching intent. setUp seeds 2560 bytes of cache, 1536 in the internal cache and 1024 in the
 * external cache, so both screens should report 2.5 KB. Helpers click a view and then drain the
 * main looper. Others check that leaving goes to MainActivity in a new task, or that the
 * ad-removal time landed in shared preferences.
 */
package com.weltario.camera.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;


import com.weltario.camera.R;
import com.weltario.camera.activity.MainActivity;
import com.weltario.camera.common.UserDataCacheManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class CleanScreensTest {
    /**
     * Android XML attribute namespace, needed to read the android: attributes of the shortcut
     * resource.
     */
    private static final String NS = "http://schemas.android.com/apk/res/android";
    private Application app;
    private File cacheFile;
    private File externalFile;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The file sits in a subdirectory, so a clean has to walk into directories, not only the
        // top level; 1536 plus the 1024 below is 2560 bytes, which the screens show as 2.5.
        cacheFile = write(new File(app.getCacheDir(), "img/a.tmp"), 1536);
        externalFile = write(new File(app.getExternalCacheDir(), "b.tmp"), 1024);
    }

    @After
    public void tearDown() {
        // Runs anything still posted to the main looper, so work from one test doesn't land after
        // it has ended.
        idle();
    }

    /**
     * Creates missing parent directories, fills the file with size zero bytes and returns it so
     * setUp can keep it for the existence checks.
     */
    private static File write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the screen the way the launcher does: through the shortcut labelled {@code label}. */
    private Activity startFromShortcut(String label) throws Exception {
        // Fails early if MainActivity's shortcuts metadata no longer points at this XML, since the
        // walk below would then test shortcuts the launcher never sees.
        assertEquals(R.xml.shortcuts, app.getPackageManager().getActivityInfo(new ComponentName(app, MainActivity.class),
                PackageManager.GET_META_DATA).metaData.getInt("android.app.shortcuts"));
        XmlResourceParser parser = app.getResources().getXml(R.xml.shortcuts);
        String shortcutLabel = null;
        // Walks start tags in document order: each shortcut tag sets the current label, and the
        // first intent tag seen while that label matches wins; an intent under a non-matching
        // shortcut is skipped because the label checked is always the latest one read.
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) continue;
            if (parser.getName().equals("shortcut")) {
                shortcutLabel = app.getString(parser.getAttributeResourceValue(NS, "shortcutShortLabel", 0));
            } else if (parser.getName().equals("intent") && label.equals(shortcutLabel)) {
                Intent intent = new Intent(parser.getAttributeValue(NS, "action")).setClassName(
                        parser.getAttributeValue(NS, "targetPackage"), parser.getAttributeValue(NS, "targetClass"));
                // The class the intent names is loaded and must be an Activity; setup drives it
                // through create, start and resume with this intent.
                Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                return Robolectric.buildActivity(screen, intent).setup().get();
            }
        }
        throw new AssertionError("no shortcut " + label);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Passes only if the next started activity is MainActivity with FLAG_ACTIVITY_NEW_TASK set and
     * the screen itself is finishing.
     */
    private void assertWentHome(Activity activity) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(activity.isFinishing());
    }

    private void assertRemoveAdTimeStored(long before) {
        long stored = app.getSharedPreferences(UserDataCacheManager.PREFS_NAME, 0).getLong(UserDataCacheManager.KEY_REMOVE_AD_TIME, 0);
        // The stored time must fall between the moment before the click and now; the 0 default for
        // a missing key fails this check.
        assertTrue(stored >= before && stored <= System.currentTimeMillis());
    }

    @Test
    public void cleanShowsCacheSizeAndShare() throws Exception {
        Activity clean = startFromShortcut("清理缓存");
        // 2560 bytes over 1024 gives 2.5; the share is only checked to parse as a number because
        // it depends on the disk's size.
        assertEquals("2.5", text(clean, R.id.tv_cache_size));
        Double.parseDouble(text(clean, R.id.tv_cache_percent));
    }

    @Test
    public void cleanShareIsOfTheDisksCapacity() throws Exception {
        // A sparse cache file a quarter of the data disk's capacity.
        try (RandomAccessFile big = new RandomAccessFile(new File(app.getCacheDir(), "big.tmp"), "rw")) {
            // setLength makes the file report this length without writing data, so the share comes
            // out as 25 percent; the seeded 2.5 KB is too small to move the single decimal shown.
            big.setLength(app.getDataDir().getTotalSpace() / 4);
        }
        assertEquals("25.0", text(startFromShortcut("清理缓存"), R.id.tv_cache_percent));
    }

    @Test
    public void cleanDeletesBothCachesAndItsPopupCloses() throws Exception {
        Activity clean = startFromShortcut("清理缓存");
        click(clean, R.id.btn_clean);
        assertFalse(cacheFile.exists());
        assertFalse(externalFile.exists());
        // The popup reports the 2.5 KB that was deleted, and it does so only after both files are
        // gone.
        assertEquals("2.5", text(clean, R.id.tv_clean_size));
        click(clean, R.id.btn_clean_ok);
        // Once the popup is dismissed, its views can no longer be found from the activity.
        assertNull(clean.findViewById(R.id.tv_clean_size));
    }

    @Test
    public void cleanRemoveAdStoresTimeAndItsPopupCloses() throws Exception {
        Activity clean = startFromShortcut("清理缓存");
        long before = System.currentTimeMillis();
        click(clean, R.id.btn_remove_ad);
        assertRemoveAdTimeStored(before);
        click(clean, R.id.btn_disable_ad);
        assertNull(clean.findViewById(R.id.btn_disable_ad));
    }

    @Test
    public void cleanBackGoesHome() throws Exception {
        Activity clean = startFromShortcut("清理缓存");
        click(clean, R.id.btn_back);
        assertWentHome(clean);
    }

    @Test
    public void uninstallShowsCleanableCacheAndShare() throws Exception {
        Activity uninstall = startFromShortcut("卸载");
        assertEquals("可清理2.5KB缓存", text(uninstall, R.id.tv_cache_size));
        assertTrue(text(uninstall, R.id.tv_cache_percent).matches("预计释放\\d+\\.\\d%占用空间"));
    }

    @Test
    public void uninstallCleanShowsLoadingThenFreedSize() throws Exception {
        Activity uninstall = startFromShortcut("卸载");
        // Clicked directly, without draining the looper, so the loading dialog can be seen before
        // the result comes back.
        uninstall.findViewById(R.id.btn_clean).performClick();
        // The task hands back through the main looper, which has not run yet.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Polls up to 500 times, 10 ms apart, for about five seconds in all: the sleep gives the
        // background work time to finish, and idle runs what it posts back to the main thread.
        for (int i = 0; i < 500 && uninstall.findViewById(R.id.tv_clean_result) == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertFalse(loading.isShowing());
        assertFalse(cacheFile.exists());
        assertFalse(externalFile.exists());
        assertEquals("已为你清理2.5KB内存，请继续使用甜美拍照相机", text(uninstall, R.id.tv_clean_result));
        click(uninstall, R.id.btn_clean_close);
        assertNull(uninstall.findViewById(R.id.tv_clean_result));
    }

    @Test
    public void uninstallHomeAndExitGoHome() throws Exception {
        // Each button gets a fresh screen, because going home finishes the activity.
        for (int id : new int[]{R.id.iv_home, R.id.iv_exit}) {
            Activity uninstall = startFromShortcut("卸载");
            click(uninstall, id);
            assertWentHome(uninstall);
        }
    }

    @Test
    public void uninstallQqLinkOpensOrAsksForQq() throws Exception {
        Activity uninstall = startFromShortcut("卸载");
        click(uninstall, R.id.iv_qq);
        // By default Robolectric records the start even with no app to handle it, so the QQ intent
        // can be read here.
        assertEquals("mqqopensdkapi", shadowOf(app).getNextStartedActivity().getData().getScheme());
        // From here on, a start with no matching activity throws, and the screen must turn that
        // into a toast.
        shadowOf(app).checkActivities(true);
        click(uninstall, R.id.iv_qq);
        assertEquals("请安装QQ后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uninstallAdStoresTimeAndItsPopupCloses() throws Exception {
        Activity uninstall = startFromShortcut("卸载");
        long before = System.currentTimeMillis();
        click(uninstall, R.id.iv_ad);
        assertRemoveAdTimeStored(before);
        click(uninstall, R.id.btn_remove_ad_close);
        assertNull(uninstall.findViewById(R.id.btn_remove_ad_close));
    }

    @Test
    public void uninstallSettingsOpensAppDetails() throws Exception {
        Activity uninstall = startFromShortcut("卸载");
        click(uninstall, R.id.iv_settings);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
        // The settings page is opened for this app's own package, and the screen finishes behind
        // it.
        assertEquals("package:" + app.getPackageName(), next.getDataString());
        assertTrue(uninstall.isFinishing());
    }
}
