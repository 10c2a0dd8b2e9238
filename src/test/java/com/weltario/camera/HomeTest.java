/*
 * Drives the main screen under Robolectric: it builds MainActivity fresh for each test, taps home
 * and tools buttons, and checks which screen each starts. Permission flows are also checked: the
 * tips dialog, Dexter's request activity and the resulting toast or launch. Two opened screens are
 * exercised as well, fill light and the photo-knowledge list with its detail. Helpers keep taps
 * apart in time and idle the main looper after each one, so that click handling and posted work
 * finish before any assertion.
 */
package com.weltario.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.karumi.dexter.DexterActivity;
import com.weltario.camera.activity.FillLightActivity;
import com.weltario.camera.activity.KnowledgeDetailActivity;
import com.weltario.camera.activity.MainActivity;
import com.weltario.camera.activity.PhotoKnowledgeActivity;
import com.weltario.camera.activity.user.PSActivity;
import com.weltario.camera.fragment.camera.BeautyCameraActivity;
import com.weltario.psd.activities.BatchEditActivity;
import com.weltario.psd.activities.PhotoPickerActivity;
import com.weltario.psd.activities.PolishEditorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Each test's clock starts at the same time: forget the last test's click.
        java.lang.reflect.Field last = click.ClickGuard.class.getDeclaredField("lastClickTime");
        // setAccessible lets the test write the field whatever its declared access; the static is
        // shared by every test in the same JVM.
        last.setAccessible(true);
        last.set(null, -1L);
        // setup() runs create, start and resume, so the layout and its views exist before any tap.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Runs tasks still queued on the main looper so they do not spill into the next test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void grant(String... permissions) {
        // Granted on the application's shadow, so permission checks from any activity in the test
        // see them.
        shadowOf(main.getApplication()).grantPermissions(permissions);
    }

    private void tap(Activity activity, int id) {
        // Each tap moves the clock on one second so ClickGuard does not take consecutive taps for
        // a repeated click.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Activity> T open(Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so each started screen can be
        // read only once.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void tabBarSwitchesToTools() {
        tap(main, R.id.tab_tools);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("home").isHidden());
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("tools").isHidden());
        assertNotNull(main.findViewById(R.id.lay_option1));
    }

    @Test
    public void homeButtonsOpenTheirScreens() {
        // With all three permissions granted, each button goes straight to its screen with no tips
        // dialog in between.
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int[] buttons = {R.id.btn_fillLight, R.id.btn_Photo_knowledge, R.id.btn_edition, R.id.btn_camera_beauty, R.id.btn_collage};
        Class<?>[] screens = {FillLightActivity.class, PhotoKnowledgeActivity.class, PSActivity.class,
                BeautyCameraActivity.class, BatchEditActivity.class};
        // buttons[i] must start screens[i]: the two arrays are walked in parallel.
        for (int i = 0; i < buttons.length; i++) {
            tap(main, buttons[i]);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // A second tap within ClickGuard's window is dropped.
        main.findViewById(R.id.btn_collage).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void polishPicksAPhotoAndHandsItToTheEditor() {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(main, R.id.btn_polish);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PhotoPickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        // receiveResult delivers the picker's answer to main as if the picker had finished with
        // this path.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("SELECTED_PHOTOS", "/sdcard/a.jpg"));
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(PolishEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("/sdcard/a.jpg", editor.getStringExtra("SELECTED_PHOTOS"));
    }

    /** Taps a home button without its permissions, confirms the tips and answers Dexter's request for them. */
    private void confirmTipsAndAnswer(int button, int answer, String... permissions) {
        tap(main, button);
        TextView message = main.findViewById(R.id.tv_tips_message);
        assertTrue(message.getText().length() > 0);
        tap(main, R.id.tv_tips_confirm);
        // The tips dialog is gone once confirmed, so its message view no longer exists.
        assertNull(main.findViewById(R.id.tv_tips_message));
        // Dexter starts its request activity outside main, so the intent is read from the
        // application's shadow.
        Intent ask = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), ask.getComponent().getClassName());
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, ask).setup().get();
        // A granted answer is also recorded on the shadow, so later permission checks agree with
        // the answer.
        if (answer == PackageManager.PERMISSION_GRANTED) {
            grant(permissions);
        }
        int[] answers = new int[permissions.length];
        java.util.Arrays.fill(answers, answer);
        // The answer goes straight to DexterActivity's callback, and the looper is then idled so
        // the listeners run.
        dexter.onRequestPermissionsResult(42, permissions, answers);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void missingPermissionExplainsAsksAndToastsOnPermanentDenial() {
        // Denying storage for the polish button ends in the storage toast checked below.
        confirmTipsAndAnswer(R.id.btn_polish, PackageManager.PERMISSION_DENIED, Manifest.permission.READ_EXTERNAL_STORAGE);
        assertEquals("请授予存储权限！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraGrantedAfterTheTipsOpensTheCamera() {
        // Granting camera and storage after the tips starts the beauty camera.
        confirmTipsAndAnswer(R.id.btn_camera_beauty, PackageManager.PERMISSION_GRANTED,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        assertEquals(BeautyCameraActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wechatEntriesAskForWechat() {
        // The entry checks for the WeChat client and only toasts when it is not installed.
        tap(main, R.id.llMall);
        assertEquals("请先安装微信客户端！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fillLightColoursBrightensAndLocks() {
        tap(main, R.id.btn_fillLight);
        FillLightActivity light = open(FillLightActivity.class);
        LinearLayout palette = light.findViewById(R.id.palette_layout);
        // Child 5 is the sixth swatch in the palette, and its colour becomes the background
        // checked below.
        palette.getChildAt(5).performClick();
        assertEquals(0xFFBBDEFB, ((ColorDrawable) light.findViewById(R.id.background_view).getBackground()).getColor());
        // Progress 40 becomes window brightness 0.4 (40/100) and is stored under last_brightness.
        light.brightnessBar.setProgress(40);
        assertEquals(0.4f, light.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(40, light.prefs.getInt("last_brightness", 0));
        // Once locked, back does not finish the screen and is_locked is stored as true.
        light.lockButton.performClick();
        light.onBackPressed();
        assertFalse(light.isFinishing());
        assertTrue(light.prefs.getBoolean("is_locked", false));
        // The toggle hides the palette row.
        light.toggleButton.performClick();
        assertEquals(View.GONE, palette.getVisibility());
    }

    @Test
    public void knowledgeTipOpensItsDetail() {
        tap(main, R.id.btn_Photo_knowledge);
        PhotoKnowledgeActivity list = open(PhotoKnowledgeActivity.class);
        ViewGroup rows = list.findViewById(R.id.ll_container);
        // The list builds 19 rows. The first child of row 1 opens the detail checked below.
        assertEquals(19, rows.getChildCount());
        ((ViewGroup) rows.getChildAt(1)).getChildAt(0).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        KnowledgeDetailActivity detail = Robolectric.buildActivity(KnowledgeDetailActivity.class, intent).setup().get();
        assertEquals("三分法构图", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("构图技巧", ((TextView) detail.findViewById(R.id.tv_detail_category)).getText().toString());
        // Each screen's back icon finishes it.
        detail.findViewById(R.id.iv_back).performClick();
        assertTrue(detail.isFinishing());
        list.findViewById(R.id.iv_back).performClick();
        assertTrue(list.isFinishing());
    }
}
