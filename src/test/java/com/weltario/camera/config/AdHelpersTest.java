/*
 * Robolectric tests for four ad helper classes, one per ad vendor, run with no ad fill. When
 * nothing fills, each helper's interstitial load reports through ADCallBack.onClose, but only
 * after the main looper runs; the shared closes counter tallies those calls across all four. Every
 * helper keeps a static lastInterstitialShow time that a timed load checks, so setUp zeros all
 * four before each test. The banner test records how each helper leaves its container when no
 * banner fills.
 */
package com.weltario.camera.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.huawei.hms.ads.banner.BannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdHelpersTest {
    private Activity activity;
    /**
     * Count of onClose calls across all four helpers; onClick is not counted.
     */
    private final int[] closes = new int[1];
    private final ADCallBack callBack = new ADCallBack() {
        @Override
        public void onClose() {
            closes[0]++;
        }

        @Override
        public void onClick() {
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Static state, reset so the timed gate starts open in every test.
        HuaWeiADCallBackUtils.lastInterstitialShow = MiADCallBackUtils.lastInterstitialShow = 0;
        OppoADCallBackUtils.lastInterstitialShow = VivoADCallBackUtils.lastInterstitialShow = 0;
    }

    private void loadAll(boolean timed) {
        loadAll(callBack, timed);
    }

    private void loadAll(ADCallBack cb, boolean timed) {
        HuaWeiADCallBackUtils.loadCSJInteractionHuaWeiAd(activity, "hw", "block", 1, cb, timed);
        MiADCallBackUtils.loadMiInteractionAd(activity, "mi", "block", 1, cb, timed);
        OppoADCallBackUtils.loadOppoInteractionAd(activity, "oppo", "block", 1, cb, timed);
        VivoADCallBackUtils.loadVivoInteractionAd(activity, "vivo", "block", 1, cb, timed);
    }

    @Test
    public void unfilledInterstitialEndsInOnCloseAfterTheLooperRuns() {
        loadAll(false);
        // Nothing is reported synchronously; the close arrives through a post to the main looper.
        assertEquals(0, closes[0]);
        shadowOf(Looper.getMainLooper()).idle();
        // One close per helper.
        assertEquals(4, closes[0]);
    }

    @Test
    public void unfilledInterstitialWithoutCallbackDoesNotCrash() {
        // The helpers must tolerate a null callback when the empty result arrives.
        loadAll(null, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fiveMinuteGateHoldsBackSecondTimedCall() {
        loadAll(true);
        loadAll(true);
        shadowOf(Looper.getMainLooper()).idle();
        // Two timed rounds give 4 closes, not 8: the first round sets each helper's last show
        // time, and the second falls inside the gate and is held back without calling onClose.
        assertEquals(4, closes[0]);
    }

    @Test
    public void unfilledBannersLeaveContainerAsTheCodeDoes() {
        FrameLayout[] ads = new FrameLayout[4];
        View[] old = new View[4];
        for (int i = 0; i < 4; i++) {
            ads[i] = new FrameLayout(activity);
            old[i] = new View(activity);
            ads[i].addView(old[i]);
        }
        HuaWeiADCallBackUtils.showInfoHuaWeiAD(activity, ads[0], false, true);
        MiADCallBackUtils.showInfoCSJAD(activity, "mi", "block", 1, ads[1], false, true);
        OppoADCallBackUtils.showInfoCSJAD(activity, "oppo", "block", 1, ads[2], false, true);
        VivoADCallBackUtils.showInfoCSJAD(activity, "vivo", "block", 1, ads[3], false, true);
        shadowOf(Looper.getMainLooper()).idle();
        // Huawei attaches its (empty) banner at once, in place of what flAd held.
        assertEquals(1, ads[0].getChildCount());
        assertTrue(ads[0].getChildAt(0) instanceof BannerView);
        // Mi, Oppo and Vivo leave the view already in the container untouched.
        for (int i = 1; i < 4; i++) {
            assertEquals(1, ads[i].getChildCount());
            assertSame(old[i], ads[i].getChildAt(0));
        }
    }
}
