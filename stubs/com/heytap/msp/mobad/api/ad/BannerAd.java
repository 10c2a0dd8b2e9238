// Stand-in for the OPPO ads SDK's BannerAd (the SDK is not served): an empty view that never fills, posts onAdFailed(int, String).
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.heytap.msp.mobad.api.listener.IBannerAdListener;

public class BannerAd {
    public final String posId;
    private final View adView;
    private IBannerAdListener listener;
    private boolean destroyed;

    public BannerAd(Activity activity, String posId) {
        this.posId = posId;
        // In this stub the view stays an empty FrameLayout, while the vendor SDK's ad view holds
        // the loaded banner.
        this.adView = new FrameLayout(activity);
    }

    public void setAdListener(IBannerAdListener listener) {
        this.listener = listener;
    }

    /** No ad ever fills: the failure is posted to the main looper, and a destroyed ad reports nothing. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onAdFailed(InterstitialAd.CODE_NO_AD, "no ad");
                }
            }
        });
    }

    public View getAdView() {
        return adView;
    }

    public void destroyAd() {
        destroyed = true;
    }
}
