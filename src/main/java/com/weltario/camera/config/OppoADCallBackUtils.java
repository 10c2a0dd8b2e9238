/*
 * Loads OPPO ad SDK interstitial and banner ads, each held in an AtomicReference. A new request, a
 * close and destroy() take the current ad out with getAndSet(null) and destroy it, while failures
 * only clear the reference. Interstitials show themselves from onAdReady and banners put their
 * view into flAd there, both reading the reference at that moment. Failures that carry a code go
 * to the CSJ methods in ADCallBackUtils when MApp.instance.isCsjEnabled() is true. SDK calls that
 * can throw are wrapped so exceptions are only logged.
 */
package com.weltario.camera.config;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.heytap.msp.mobad.api.ad.BannerAd;
import com.heytap.msp.mobad.api.ad.InterstitialAd;
import com.heytap.msp.mobad.api.listener.IBannerAdListener;
import com.heytap.msp.mobad.api.listener.IInterstitialAdListener;
import com.weltario.camera.MApp;
import com.weltario.camera.common.UserDataCacheManager;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class OppoADCallBackUtils {
    public final static String TAG = "ADCallBackUtils";

    /**
     * getAndSet(null) hands the held ad to one caller only, so if destroy(), a new request and
     * onAdClose overlap, they do not destroy the same ad twice.
     */
    private static final AtomicReference<InterstitialAd> interstitialAdRef = new AtomicReference<>();
    private static final AtomicReference<BannerAd> bannerAdRef = new AtomicReference<>();
    public static ArrayList<Disposable> mSubscriptions = new ArrayList<>();
    public static int number = 0;
    /**
     * Gate timestamps in epoch milliseconds; zero lets the first gated call through.
     */
    public static long lastInterstitialShow = 0;
    public static long lastInfoShow = 0;
    public static int lastInfoShowNumber = 0;
    public static int lastInterstitialShowNumber = 0;


    public static void destroy() {
        // Each ad is taken and destroyed in its own try, so an exception from the banner does not
        // stop the interstitial from being released.
        BannerAd oldBannerAd = bannerAdRef.getAndSet(null);
        if (oldBannerAd != null) {
            try {
                oldBannerAd.destroyAd();
            } catch (Exception e) {
                Log.d(TAG, "destroy bannerAd Exception: " + e.getMessage());
            }
        }
        InterstitialAd oldInterstitialAd = interstitialAdRef.getAndSet(null);
        if (oldInterstitialAd != null) {
            try {
                oldInterstitialAd.destroyAd();
            } catch (Exception e) {
                Log.d(TAG, "destroy interstitialAd Exception: " + e.getMessage());
            }
        }
    }

    public static void loadOppoInteractionAd(final Context mContext, String posId, final String adBlockId, long moduleId, final ADCallBack adCallBack, boolean isFrequency) {
        // The time is stored before the load, so failed loads count too: after a call at T, one at
        // T + 299999 ms returns and one at T + 300000 ms passes.
        if (isFrequency) {
            long current = System.currentTimeMillis();
            if (lastInterstitialShow != 0 && current - lastInterstitialShow < 300000L) {
                return;
            }
            lastInterstitialShow = current;
        }
        InterstitialAd oldAd = interstitialAdRef.getAndSet(null);
        if (oldAd != null) {
            try {
                oldAd.destroyAd();
            } catch (Exception e) {
                Log.d(TAG, "destroy old interstitialAd Exception: " + e.getMessage());
            }
        }
        try {
            // The Activity cast and the SDK constructor sit inside the try, so their exceptions
            // reach the catch below, which only logs.
            final InterstitialAd ad = new InterstitialAd((Activity) mContext, "YOUR_OPPO_INTERSTITIAL_POS_ID");
            // Stored before the listener and the load, so onAdReady and onAdClose find it.
            interstitialAdRef.set(ad);
            ad.setAdListener(new IInterstitialAdListener() {
                @Override
                public void onAdReady() {
                    Log.d(TAG, "interstitialAd onAdReady");
                    // Shows what the reference holds when ready: this ad unless a later request
                    // replaced it, and nothing if a failure or close cleared it.
                    final InterstitialAd readyAd = interstitialAdRef.get();
                    if (readyAd != null) {
                        try {
                            readyAd.showAd();
                        } catch (Exception e) {
                            Log.d(TAG, "showAd Exception: " + e.getMessage());
                        }
                    }
                }

                @Override
                public void onAdShow() {
                    Log.d(TAG, "interstitialAd onAdShow");
                }

                @Override
                public void onAdFailed(String msg) {
                    // This variant only clears the reference; it calls neither the fallback nor
                    // adCallBack.
                    Log.d(TAG, "interstitialAd onAdFailed");
                    // Clear the stale reference
                    interstitialAdRef.set(null);
                }

                @Override
                public void onAdFailed(int failCode, String msg) {
                    Log.d(TAG, "interstitialAd onAdFailed: " + failCode + "   " + msg);
                    // Clear the stale reference
                    interstitialAdRef.set(null);
                    // The fallback runs only when MApp.instance.isCsjEnabled() is true; otherwise onClose ends the
                    // request for the caller.
                    if (MApp.instance.isCsjEnabled()) {
                        ADCallBackUtils.loadCSJInteractionCSJAd(mContext, adBlockId, moduleId, adCallBack, false);
                    } else if (adCallBack != null) {
                        adCallBack.onClose();
                    }
                }

                @Override
                public void onAdClick() {
                    Log.d(TAG, "interstitialAd onAdClick");
                    if (MApp.instance.canOpenAd2(true)) {
                        if (UserDataCacheManager.getInstance().getTodayPlayNumber() > 0) {
                            AdUtils.openAd2();
                        }
                    }
                    // Price fields are set after the openAd2 check and before the caller's
                    // onClick, so the caller sees 100 in both.
                    MApp.instance.adPrice = 100;
                    MApp.instance.lastAdPrice = 100;
                    if (adCallBack != null) adCallBack.onClick();
                }

                @Override
                public void onAdClose() {
                    Log.d(TAG, "interstitialAd onAdClose");
                    // The held ad is destroyed before onClose reaches the caller, and only if the
                    // reference still holds one.
                    final InterstitialAd closedAd = interstitialAdRef.getAndSet(null);
                    if (closedAd != null) {
                        try {
                            closedAd.destroyAd();
                        } catch (Exception e) {
                            Log.d(TAG, "destroyAd onClose Exception: " + e.getMessage());
                        }
                    }
                    if (adCallBack != null) adCallBack.onClose();
                }
            });
            // Loading starts last, after the reference and the listener are in place.
            ad.loadAd();
        } catch (Exception e) {
            Log.d(TAG, "interstitialAd Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Loads a banner into flAd. Nothing happens unless showAd is true. isSpot applies the same
     * 5-minute gate, kept in lastInfoShow.
     */
    public static void showInfoCSJAD(final Context mContext, String posId, final String adBlockId, long moduleId, final FrameLayout flAd, boolean isSpot, boolean showAd) {
        if (!showAd) return;
        if (isSpot) {
            long current = System.currentTimeMillis();
            if (lastInfoShow > 0 && current - lastInfoShow < 300000L) {
                return;
            }
            lastInfoShow = current;
        }

        // Destroy the old ad before creating a new one
        BannerAd oldAd = bannerAdRef.getAndSet(null);
        if (oldAd != null) {
            try {
                oldAd.destroyAd();
            } catch (Exception e) {
                Log.d(TAG, "destroy old bannerAd Exception: " + e.getMessage());
            }
        }
        try {
            // The Activity cast and constructor are inside the try, so a failure here is only
            // logged and the reference stays null from the getAndSet above.
            final BannerAd ad = new BannerAd((Activity) mContext, "YOUR_OPPO_BANNER_POS_ID");
            bannerAdRef.set(ad);
            ad.setAdListener(new IBannerAdListener() {
                @Override
                public void onAdReady() {
                    Log.d(TAG, "onAdReady");
                    // flAd is cleared first, so only the banner held now stays in it; if the
                    // reference was cleared, flAd is left as it is.
                    final BannerAd readyAd = bannerAdRef.get();
                    if (readyAd != null) {
                        flAd.removeAllViews();
                        flAd.addView(readyAd.getAdView());
                    }
                }

                @Override
                public void onAdShow() {
                    Log.d(TAG, "onAdShow");
                }

                @Override
                public void onAdFailed(String msg) {
                    Log.d(TAG, "onAdFailed");
                    // The message-only failure clears the reference and leaves flAd unchanged,
                    // with no fallback.
                    bannerAdRef.set(null);
                }

                @Override
                public void onAdFailed(int failCode, String msg) {
                    Log.d(TAG, "onAdFailed: " + failCode + "   " + msg);
                    bannerAdRef.set(null);
                    if (MApp.instance.isCsjEnabled()) {
                        // Falls back with both flags true, into the same flAd.
                        ADCallBackUtils.showInfoCSJAD(mContext, flAd, true, true);
                    }
                }

                @Override
                public void onAdClick() {
                    if (MApp.instance.canOpenAd2(true)) {
                        if (UserDataCacheManager.getInstance().getTodayPlayNumber() > 0) {
                            AdUtils.openAd2();
                        }
                    }
                    Log.d(TAG, "onAdClick");
                }

                @Override
                public void onAdClose() {
                    Log.d(TAG, "onAdClose");
                    // The closed banner's view leaves flAd, and the ad is destroyed.
                    flAd.removeView(ad.getAdView());
                    // getAndSet(null) takes whatever banner is held now, which is this one unless
                    // a later request replaced it.
                    final BannerAd closedAd = bannerAdRef.getAndSet(null);
                    if (closedAd != null) {
                        try {
                            closedAd.destroyAd();
                        } catch (Exception e) {
                            Log.d(TAG, "destroyAd onClose Exception: " + e.getMessage());
                        }
                    }
                }
            });
            ad.loadAd();
        } catch (Exception e) {
            // Only logged; set() comes after construction, so a failed construction leaves no
            // banner in the reference.
            Log.d(TAG, "bannerAd Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
