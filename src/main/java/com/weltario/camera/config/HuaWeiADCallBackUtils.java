/*
 * Loads HMS interstitial and banner ads. When a load fails and MApp.instance.isCsjEnabled() is
 * true, the same request goes to the CSJ methods of ADCallBackUtils. Each loader can be held back
 * by a five-minute gate kept in a static timestamp, lastInterstitialShow or lastInfoShow, shared
 * by every caller. The interstitial lives in a static field that each call replaces and is shown
 * from its own load callback; the banner is attached to its container at once. Clicks on either
 * call AdUtils.openAd2() only when MApp.instance.canOpenAd2(true) allows it and today's play
 * number in UserDataCacheManager is above zero.
 */
package com.weltario.camera.config;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BiddingInfo;
import com.huawei.hms.ads.BiddingParam;
import com.huawei.hms.ads.InterstitialAd;
import com.huawei.hms.ads.VideoConfiguration;
import com.huawei.hms.ads.banner.BannerView;
import com.weltario.camera.MApp;
import com.weltario.camera.common.UserDataCacheManager;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class HuaWeiADCallBackUtils {
    public final static String TAG = "ADCallBackUtils";

    public static ArrayList<Disposable> mSubscriptions = new ArrayList<>();
    public static int number = 0;
    public static long lastInterstitialShow = 0;
    public static long lastInfoShow = 0;
    public static long  infoShowNumber = 0;
    public static long  interstitialShowNumber = 0;
    public static long  interstitialFullsShowNumber = 0;

    private static InterstitialAd interstitialAd;

    public static void loadCSJInteractionHuaWeiAd(final Context mContext, String huaweiID, final String adBlockId, long moduleId, final ADCallBack adCallBack, boolean isFrequency) {
        // The time is stored when the request passes the gate, before any load result, so a failed
        // load still holds back the next gated call. After a call at time T, one at T + 200000 ms
        // returns at once and one at T + 300000 ms passes, as 300000 is not below 300000L; zero
        // means no gated call has run yet.
        if (isFrequency) {
            long current = System.currentTimeMillis();
            if (lastInterstitialShow != 0 && current - lastInterstitialShow < 300000L) {
                return;
            }
            lastInterstitialShow = current;
        }

        if (interstitialAd != null) {
            interstitialAd = null;
        }
        interstitialAd = new InterstitialAd(mContext);
        interstitialAd.setAdId(huaweiID);
        AdParam.Builder builder = new AdParam.Builder();
        // The bidding entry is registered under the same ad id given to setAdId, and onAdLoaded
        // reads its result through getBiddingInfo.
        builder.addBiddingParamMap(huaweiID, new BiddingParam());
        VideoConfiguration.Builder videoBuilder = new VideoConfiguration.Builder();
        // 设置自动播放网络设置
        videoBuilder.setAutoPlayNetwork(0);
        // 设置视频静音设置
        videoBuilder.setStartMuted(true);
        interstitialAd.setVideoConfiguration(videoBuilder.build());
        // The listener reads the static field, not a local copy, so onAdLoaded reports and shows
        // whichever ad the latest call stored there.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if (adCallBack != null) adCallBack.onClose();
            }

            @Override
            public void onAdLeave() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
                Log.i("ttttt", "ttttt  load interaction onAdLoaded : ");
                BiddingInfo biddingInfo = interstitialAd.getBiddingInfo();
                if (biddingInfo != null) {
                    Log.e(TAG, "ttttt  load interaction onAdLoaded getPrice:" + biddingInfo.getPrice());
                }
                if (interstitialAd != null  && interstitialAd.isLoaded()) {
                    // mContext must be an Activity here or the cast throws; when the ad is not
                    // ready, onClose tells the caller nothing will be shown.
                    interstitialAd.show((Activity) mContext);
                }else if (adCallBack != null) {
                    adCallBack.onClose();
                }
            }

            @Override
            public void onAdClicked() {
                if (MApp.instance.canOpenAd2(true)) {
                    if (UserDataCacheManager.getInstance().getTodayPlayNumber() > 0) {
                        AdUtils.openAd2();
                    }
                }
            }

            @Override
            public void onAdFailed(int errorCode) {
                Log.i("ttttt", "ttttt  load interaction ad onAdFailed : " + errorCode);
                // The fallback runs only when MApp.instance.isCsjEnabled() is true; otherwise onClose is sent so the
                // caller is not left waiting.
                if (MApp.instance.isCsjEnabled()) {
                    ADCallBackUtils.loadCSJInteractionCSJAd(mContext, adBlockId, moduleId, adCallBack, false);
                } else if (adCallBack != null) {
                    adCallBack.onClose();
                }
            }
        });
        interstitialAd.loadAd(builder.build());
        Log.i("ttttt", "ttttt  load interaction onAdLoaded1 : ");
    }


    /**
     * Shows a banner in flAd. Nothing happens unless showAd is true. isSpot turns on the same
     * 5-minute gate, kept in lastInfoShow.
     */
    public static void showInfoHuaWeiAD(final Context mContext, final FrameLayout flAd, boolean isSpot,boolean showAd) {
        if (!showAd) return;
        if (isSpot) {
            long current = System.currentTimeMillis();
            if (lastInfoShow > 0 && current - lastInfoShow < 300000L) {
                return;
            }
            lastInfoShow = current;
        }
        // The banner is kept in no field and is put into flAd right after loadAd starts, replacing
        // whatever flAd held, before the banner has loaded.
        BannerView  mBannerView = new BannerView(mContext);
        mBannerView.setAdId("YOUR_HUAWEI_BANNER_AD_ID");

        mBannerView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLeave() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClicked() {
                if (MApp.instance.canOpenAd2(true)) {
                    if (UserDataCacheManager.getInstance().getTodayPlayNumber() > 0) {
                        AdUtils.openAd2();
                    }
                }
            }

            @Override
            public void onAdFailed(int errorCode) {
                Log.i("ttttt", "ttttt  load showInfoHuaWeiAD ad onAdFailed : " + errorCode);
                if (MApp.instance.isCsjEnabled()) {
                    // The fallback gets false where this method took isSpot; showAd can only be
                    // true here. With CSJ disabled the failure is only logged and the empty banner
                    // view stays in flAd.
                    ADCallBackUtils.showInfoCSJAD(mContext,  flAd, false,showAd);
                }
            }
        });
        AdParam adParam = new AdParam.Builder().build();
        mBannerView.loadAd(adParam);
        flAd.removeAllViews();
        flAd.addView(mBannerView);
    }
}
