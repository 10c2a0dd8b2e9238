/*
 * Loads and shows one vivo interstitial and one vivo banner at a time, keeping each in a static
 * field shared by every caller. When isTiming is set, each path allows one attempt per five
 * minutes, tracked by its own timestamp field. The SDK listeners show the interstitial once it is
 * ready, put the banner view into the given container and store the interstitial price on the
 * application object. On failure they hand over to the CSJ loaders in ADCallBackUtils when MApp
 * reports CSJ enabled. destroy() releases both fields.
 */
package com.weltario.camera.config;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.vivo.mobilead.unified.banner.UnifiedVivoBannerAd;
import com.vivo.mobilead.unified.banner.UnifiedVivoBannerAdListener;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAd;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAdListener;
import com.weltario.camera.MApp;
import com.weltario.camera.common.UserDataCacheManager;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class VivoADCallBackUtils {
    public static final String TAG = "VivoADCallBackUtils";

    public static ArrayList<Disposable> mSubscriptions = new ArrayList<>();


    public static UnifiedVivoBannerAd bannerAd;
    /**
     * Latest interstitial. Setting it to null, as destroy() does, keeps a still-loading ad from
     * being shown. Replacing it with a newer ad does not stop the older one.
     */
    public static UnifiedVivoInterstitialAd interstitialAd;


    public static int number = 0;

    /**
     * 上次插屏展示时间
     */
    public static long lastInterstitialShow = 0;

    /**
     * 上次信息流展示时间
     */
    public static long lastInfoShow = 0;

    public static int lastInfoShowNumber = 0;
    public static int lastInterstitialShowNumber = 0;

    /**
     * Both fields are static, so this ends the ads of whichever caller loaded them last, not only
     * the caller's own.
     */
    public static void destroy() {
        if (bannerAd != null) {
            //页面销毁时，调用广告的destroy方法
            bannerAd.destroy();
            bannerAd = null;
        }
        if (interstitialAd != null) {
            interstitialAd = null;
        }
    }

    /**
     * vivo插屏广告
     */
    public static void loadVivoInteractionAd(Context mContext, String posId, String adBlockId, long moduleId, ADCallBack adCallBack, boolean isTiming) {
        // Only timed calls are throttled; untimed calls neither check nor update the timestamp.
        // Example: last timed load at 1,000,000 ms and now 1,200,000 ms gives a gap of 200,000,
        // which is below 300,000, so the call returns without loading. At 1,300,000 ms the gap is
        // exactly 300,000, so the load goes ahead and the timestamp becomes 1,300,000. The
        // timestamp is set before the ad loads, so a failed load still starts the wait.
        if (isTiming) {
            //定时刷新
            long currentTiming = System.currentTimeMillis();
            if (lastInterstitialShow != 0) {
                //有展示记录
                //当前展示时间-上次展示时间>5分钟
                if (currentTiming - lastInterstitialShow < 300000) {
                    //当前插屏不显示
                    return;
                } else {
                    //定时刷新
                    lastInterstitialShow = currentTiming;
                }
            } else {
                lastInterstitialShow = currentTiming;
            }
        }
        if (interstitialAd != null) {
            interstitialAd = null;
        }
        AdParams adParams = new AdParams.Builder(posId).setWxAppid("YOUR_WX_APP_ID").build();
        // A one-element array lets the anonymous listener reach the ad it belongs to. The local
        // being built cannot be named inside its own initializer, and the static field may later
        // point to another ad.
        final UnifiedVivoInterstitialAd[] readyAd = new UnifiedVivoInterstitialAd[1];
        // The cast requires mContext to be an Activity; any other Context throws
        // ClassCastException here.
        interstitialAd = readyAd[0] = new UnifiedVivoInterstitialAd((Activity) mContext, adParams, new UnifiedVivoInterstitialAdListener() {
            @Override
            public void onAdReady() {
                Log.d(TAG, "onAdReady");
                // The price divided by 100 is stored only when it is positive; otherwise the
                // earlier values stay. Both read the ad that is ready, not a newer one in the field;
                // after destroy() the field is null and nothing is shown.
                if (interstitialAd != null && readyAd[0].getPrice() > 0) {
                    MApp.instance.adPrice = Math.round(readyAd[0].getPrice() / 100);
                    MApp.instance.lastAdPrice = Math.round(readyAd[0].getPrice() / 100);
                }
                if (interstitialAd != null) {
                    readyAd[0].showAd();
                }
            }

            @Override
            public void onAdClose() {
                Log.d(TAG, "onAdClose");
                if (adCallBack != null) {
                    adCallBack.onClose();
                }
            }

            @Override
            public void onAdFailed(VivoAdError vivoAdError) {
                Log.d(TAG, "onAdFailed: " + vivoAdError.toString());
                // With CSJ enabled, control passes to the CSJ interstitial with the same ad block,
                // module and callback, and with isTiming false. Only when CSJ is off does this
                // path call onClose directly.
                if (MApp.instance.isCsjEnabled()) {
                    ADCallBackUtils.loadCSJInteractionCSJAd(mContext, adBlockId, moduleId, adCallBack, false);
                } else if (adCallBack != null) {
                    adCallBack.onClose();
                }
            }

            @Override
            public void onAdClick() {
                Log.d(TAG, "onAdClick");
                // AdUtils.openAd2() runs only when MApp allows it and today's play count from the
                // cache is above zero. The caller's onClick follows in every case.
                if (MApp.instance.canOpenAd2(true)) {
                    if (UserDataCacheManager.getInstance().getTodayPlayNumber() > 0) {
                        AdUtils.openAd2();
                    }
                }
                if (adCallBack != null) {
                    adCallBack.onClick();
                }
            }

            @Override
            public void onAdShow() {
                Log.d(TAG, "onAdShow");
            }
        });
        interstitialAd.loadAd();
        //设置音视频监听回调
        interstitialAd.setMediaListener(new MediaListener() {
            @Override
            public void onVideoStart() {
                Log.d(TAG, "onVideoStart");
            }

            @Override
            public void onVideoPause() {
                Log.d(TAG, "onVideoPause");
            }

            @Override
            public void onVideoPlay() {
                Log.d(TAG, "onVideoPlay");
            }

            @Override
            public void onVideoError(VivoAdError vivoAdError) {
                Log.d(TAG, "onVideoError: " + vivoAdError.toString());
            }

            @Override
            public void onVideoCompletion() {
                Log.d(TAG, "onVideoCompletion");
            }

            @Override
            public void onVideoCached() {
                Log.d(TAG, "onVideoCached");
            }
        });
    }

    /**
     * vivo横幅广告
     */
    public static void showInfoCSJAD(Context mContext, String posId, String adBlockId, long moduleId, FrameLayout flAd, boolean isTiming, boolean showAd) {
        // A call with showAd false returns before the timestamp is touched, so it does not start
        // the five-minute wait.
        if (!showAd) {
            return;
        }
        if (isTiming) {
            //定时刷新
            long currentTiming = System.currentTimeMillis();
            // Same throttle as the interstitial but with its own timestamp. Here any value of zero
            // or below counts as no record.
            if (lastInfoShow > 0) {
                //有展示记录
                //当前展示时间-上次展示时间>5分钟
                if (currentTiming - lastInfoShow < 300000) {
                    //当前信息流不显示
                    return;
                } else {
                    //定时刷新
                    lastInfoShow = currentTiming;
                }
            } else {
                lastInfoShow = currentTiming;
            }
        }

        // Only one banner lives at a time; the old one is destroyed through the SDK before the new
        // one takes the field.
        if (bannerAd != null) {
            //销毁上一个广告
            bannerAd.destroy();
            bannerAd = null;
        }
        // The SDK is asked to refresh this banner every 30 seconds.
        AdParams adParams = new AdParams.Builder(posId).setWxAppid("YOUR_WX_APP_ID").setRefreshIntervalSeconds(30).build();
        bannerAd = new UnifiedVivoBannerAd((Activity) mContext, adParams, new UnifiedVivoBannerAdListener() {
            @Override
            public void onAdReady(@NonNull View view) {
                Log.d(TAG, "onAdReady");
                // Clearing the container first keeps a single ad view in it, even if onAdReady
                // fires again.
                flAd.removeAllViews();
                flAd.addView(view);
            }

            @Override
            public void onAdClose() {
                Log.d(TAG, "onAdClose");
            }

            @Override
            public void onAdFailed(@NonNull VivoAdError vivoAdError) {
                Log.d(TAG, "onAdFailed: " + vivoAdError.toString());
                // With CSJ enabled, the CSJ info ad is tried in the same container. Otherwise the
                // container keeps whatever it already held.
                if (MApp.instance.isCsjEnabled()) {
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
            public void onAdShow() {
                Log.d(TAG, "onAdShow");
            }
        });
        bannerAd.loadAd();
    }
}
