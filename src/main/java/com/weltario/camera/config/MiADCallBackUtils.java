/*
 * Loads MiMo interstitial and banner ads, each held in a static field that a new request destroys
 * and replaces and that destroy() releases. A request can first pass a five-minute gate in a
 * shared static timestamp. It then loads and, from the success callback, shows the ad through a
 * local copy taken when the ad was created. Interstitial load failures go to the CSJ interstitial
 * in ADCallBackUtils or end with onClose, and banner load or render failures go to
 * ADCallBackUtils.showInfoCSJAD when MApp.instance.isCsjEnabled() is true.
 */
package com.weltario.camera.config;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.miui.zeus.mimo.sdk.ADParams;
import com.miui.zeus.mimo.sdk.BannerAd;
import com.miui.zeus.mimo.sdk.InterstitialAd;
import com.weltario.camera.MApp;
import com.weltario.camera.common.UserDataCacheManager;

import util.DimensionUtils;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class MiADCallBackUtils {
    public final static String TAG = "ADCallBackUtils";

    /**
     * Held ads; each loader destroys the ad it finds here before storing its new one.
     */
    public static InterstitialAd interstitialAd;
    public static BannerAd bannerAd;
    public static ArrayList<Disposable> mSubscriptions = new ArrayList<>();
    public static int number = 0;
    /**
     * Gate timestamps in epoch milliseconds, shared by all callers; zero means no gated request
     * has run yet.
     */
    public static long lastInterstitialShow = 0;
    public static long lastInfoShow = 0;
    public static int lastInfoShowNumber = 0;
    public static int lastInterstitialShowNumber = 0;


    /**
     * Releases both held ads and clears the fields, so a later call does not reach them again.
     */
    public static void destroy() {
        if (bannerAd != null ){
            bannerAd.destroy();
            bannerAd = null;
        }
        if (interstitialAd != null ){
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    public static void loadMiInteractionAd(final Context mContext, String upId, final String adBlockId, long moduleId, final ADCallBack adCallBack, boolean isFrequency) {
        // A passing call stores its time before the load starts, so even a failed load holds the
        // next gated call back: after a call at T, one at T + 299999 ms returns and one at T +
        // 300000 ms passes.
        if (isFrequency) {
            long current = System.currentTimeMillis();
            if (lastInterstitialShow != 0 && current - lastInterstitialShow < 300000L) {
                return;
            }
            lastInterstitialShow = current;
        }
        if (interstitialAd != null  ) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        interstitialAd = new InterstitialAd();
        final InterstitialAd ad = interstitialAd;
        // upId is the only request setting; adBlockId and moduleId are carried only for the CSJ
        // fallback.
        ADParams adParams = new ADParams.Builder().setUpId(upId).build();
        interstitialAd.loadAd( adParams, new InterstitialAd.InterstitialAdLoadListener(){
            // mContext must be an Activity for showAd; the cast below throws otherwise.
            @Override
            public void onAdLoadSuccess() {
                // Shown as soon as it loads: the ad that loaded, even if a newer call has replaced
                // the static field.
                ad.showAd((Activity) mContext, new InterstitialAd.InterstitialAdInteractionListener(){
                    @Override
                    public void onAdShow() {

                    }

                    @Override
                    public void onVideoStart() {

                    }

                    @Override
                    public void onVideoPause() {

                    }

                    @Override
                    public void onVideoResume() {

                    }

                    @Override
                    public void onVideoEnd() {

                    }

                    @Override
                    public void onAdClick() {
                        // openAd2 needs both MApp.instance.canOpenAd2(true) and a positive play
                        // count for today from UserDataCacheManager; a count of zero skips it.
                        if (MApp.instance.canOpenAd2(true)) {
                            if (UserDataCacheManager.getInstance().getTodayPlayNumber() > 0) {
                                AdUtils.openAd2();
                            }
                        }
                        // The caller hears onClick after the openAd2 check and onClose when the ad
                        // closes; the other interaction callbacks have empty bodies.
                        if (adCallBack != null)adCallBack.onClick();
                    }

                    @Override
                    public void onAdClosed() {
                        if (adCallBack != null)adCallBack.onClose();
                    }

                    @Override
                    public void onRenderFail(int errorCode, String message) {

                    }
                });
                Log.i(TAG , "tttttt success: onAdLoadSuccess "  );
            }

            @Override
            public void onAdLoadFailed(int errorCode, String message) {
                Log.i(TAG , "tttttt success: onAdLoadFailed "+errorCode +message);
                // The fallback runs only when MApp.instance.isCsjEnabled() is true; otherwise onClose ends the
                // request for the caller.
                if (MApp.instance.isCsjEnabled()) {
                    ADCallBackUtils.loadCSJInteractionCSJAd(mContext, adBlockId, moduleId, adCallBack, false);
                } else if (adCallBack != null) {
                    adCallBack.onClose();
                }
            }

            @Override
            public void onAdRequestSuccess() {
                Log.i(TAG , "tttttt success: onAdRequestSuccess "  );
            }
        });
    }

    /**
     * Loads a banner into flAd. Nothing happens unless showAd is true. isSpot applies the 5-minute
     * gate kept in lastInfoShow; a zero value lets the first call through.
     */
    public static void showInfoCSJAD(final Context mContext, String upId, final String adBlockId, long moduleId, final FrameLayout flAd, boolean isSpot, boolean showAd) {
        if (!showAd) return;
        if (isSpot) {
            long current = System.currentTimeMillis();
            if (lastInfoShow > 0 && current - lastInfoShow < 300000L) {
                return;
            }
            lastInfoShow = current;
        }
        // Any previous banner is destroyed first; its container leaves flAd only on the next
        // success or on dismiss, not here.
        if (bannerAd != null ) {
            bannerAd.destroy();
            bannerAd = null;
        }
        bannerAd = new BannerAd();
        // Local copy for the success callback, which must show this banner even if a later request
        // has replaced the field.
        final BannerAd ad = bannerAd;
        ADParams adParams = new ADParams.Builder().setUpId(upId).build();

        bannerAd.loadAd(adParams, new BannerAd.BannerLoadListener() {
            @Override
            public void onAdLoadFailed(int errorCode, String message) {
                Log.i(TAG , "tttttt showInfoCSJAD : onAdLoadFailed "+errorCode + message );
                if (MApp.instance.isCsjEnabled()) {
                    // A load failure arrives before flAd was touched, so with CSJ disabled flAd
                    // keeps its old content; the fallback passes true for both flags.
                    ADCallBackUtils.showInfoCSJAD(mContext, flAd, true,true);
                }
            }

            @Override
            public void onBannerAdLoadSuccess() {
                Log.i(TAG , "tttttt showInfoCSJAD : onBannerAdLoadSuccess "  );
                // Each successful load gets its own container with 10 dp of bottom padding. flAd is
                // cleared first, so repeated loads replace the banner instead of stacking, and
                // onAdDismiss removes only this container.
                flAd.removeAllViews();
                FrameLayout container = new FrameLayout(mContext);
                container.setPadding(0, 0, 0, DimensionUtils.dpToPx(mContext, 10));
                // MATCH_PARENT width and WRAP_CONTENT height, so flAd's height follows the banner
                // plus its bottom padding.
                flAd.addView(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                ad.showAd((Activity) mContext, container, new BannerAd.BannerInteractionListener() {
                    @Override
                    public void onAdShow() {
                        Log.i(TAG , "tttttt showInfoCSJAD onAdShow  " );
                    }

                    @Override
                    public void onAdClick() {
                        if (MApp.instance.canOpenAd2(true)) {
                            if (UserDataCacheManager.getInstance().getTodayPlayNumber() > 0) {
                                AdUtils.openAd2();
                            }
                        }
                    }

                    @Override
                    public void onAdDismiss() {
                        Log.i(TAG , "tttttt showInfoCSJAD onAdDismiss  " );
                        flAd.removeView(container); // 移除容器
                    }

                    @Override
                    public void onRenderFail(int errorCode, String message) {
                        Log.i(TAG , "tttttt showInfoCSJAD onRenderFail : onRenderFail "+errorCode + message );
                        // A render failure comes after flAd was cleared and the empty padded
                        // container added, and the fallback is asked to fill the same flAd.
                        if (MApp.instance.isCsjEnabled()) {
                            ADCallBackUtils.showInfoCSJAD(mContext, flAd, true,true);
                        }
                    }

                    @Override
                    public void onRenderSuccess() {
                        Log.i(TAG , "tttttt showInfoCSJAD onRenderSuccess  " );
                    }
                });
            }
        });
    }
}
