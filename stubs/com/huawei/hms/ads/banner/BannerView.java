// Stand-in for the Huawei ads SDK's BannerView (the SDK is not served): an empty view that never fills, posts onAdFailed.
package com.huawei.hms.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;

public class BannerView extends FrameLayout {
    private String adId;
    private AdListener adListener;

    public BannerView(Context context) {
        super(context);
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    /**
     * This stub ignores adParam and the ad id, while the vendor view requests a banner with them.
     */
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
