// Stand-in for the Huawei ads SDK's InterstitialAd (the SDK is not served): never fills, posts onAdFailed.
package com.huawei.hms.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Context context;
    private String adId;
    private VideoConfiguration videoConfiguration;
    private AdListener adListener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setVideoConfiguration(VideoConfiguration configuration) {
        this.videoConfiguration = configuration;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    /** Null: nothing was loaded, so nothing was bid. */
    public BiddingInfo getBiddingInfo() {
        return null;
    }

    public boolean isLoaded() {
        // Always false in this stub, whereas the vendor SDK answers true once an ad has loaded.
        return false;
    }

    /** Nothing is loaded, so nothing shows. */
    public void show(Activity activity) {
    }

    /** No ad ever fills: the failure reaches the listener from the main looper, as the SDK's callbacks do. */
    public void loadAd(AdParam adParam) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailed(AdParam.ERROR_CODE_NO_AD);
                }
            }
        });
    }
}
