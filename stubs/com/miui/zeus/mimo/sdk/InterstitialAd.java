// Stand-in for the Xiaomi ads SDK's InterstitialAd (the SDK is not served): never fills, posts onAdLoadFailed.
package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    /** Reported by every stand-in load: no ad to fill the slot. */
    public static final int ERROR_NO_AD = -300;

    private boolean destroyed;

    public interface InterstitialAdLoadListener {
        void onAdLoadSuccess();

        void onAdLoadFailed(int errorCode, String errorMsg);

        void onAdRequestSuccess();
    }

    public interface InterstitialAdInteractionListener {
        void onAdShow();

        void onVideoStart();

        void onVideoPause();

        void onVideoResume();

        void onVideoEnd();

        void onAdClick();

        void onAdClosed();

        void onRenderFail(int errorCode, String errorMsg);
    }

    /** No ad ever fills: the failure is posted to the main looper, and a destroyed ad reports nothing. */
    public void loadAd(ADParams params, final InterstitialAdLoadListener listener) {
        // This stub ignores params, while the vendor SDK requests an interstitial for its upId
        // before reporting success or failure.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onAdLoadFailed(ERROR_NO_AD, "no ad");
                }
            }
        });
    }

    /** Nothing is loaded, so nothing shows. */
    public void showAd(Activity activity, InterstitialAdInteractionListener listener) {
    }

    public void destroy() {
        destroyed = true;
    }
}
