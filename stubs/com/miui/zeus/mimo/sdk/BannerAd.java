// Stand-in for the Xiaomi ads SDK's BannerAd (the SDK is not served): never fills, posts onAdLoadFailed.
package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class BannerAd {
    private boolean destroyed;

    public interface BannerLoadListener {
        void onAdLoadFailed(int errorCode, String errorMsg);

        void onBannerAdLoadSuccess();
    }

    public interface BannerInteractionListener {
        void onAdShow();

        void onAdClick();

        void onAdDismiss();

        void onRenderFail(int errorCode, String errorMsg);

        void onRenderSuccess();
    }

    /** No ad ever fills: the failure is posted to the main looper, and a destroyed ad reports nothing. */
    public void loadAd(ADParams params, final BannerLoadListener listener) {
        // This stub ignores params, while the vendor SDK requests an ad for its upId.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onAdLoadFailed(InterstitialAd.ERROR_NO_AD, "no ad");
                }
            }
        });
    }

    /** Nothing is loaded, so nothing is put in the container. */
    public void showAd(Activity activity, ViewGroup container, BannerInteractionListener listener) {
    }

    public void destroy() {
        destroyed = true;
    }
}
