// Stand-in for the vivo ads SDK's UnifiedVivoInterstitialAd (the SDK is not served): never fills, posts onAdFailed.
package com.vivo.mobilead.unified.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;

public class UnifiedVivoInterstitialAd {
    public final AdParams adParams;
    private final UnifiedVivoInterstitialAdListener listener;
    private MediaListener mediaListener;

    public UnifiedVivoInterstitialAd(Activity activity, AdParams adParams, UnifiedVivoInterstitialAdListener listener) {
        this.adParams = adParams;
        this.listener = listener;
    }

    /** No ad was won, so there is no price. */
    public int getPrice() {
        return 0;
    }

    /** Nothing is loaded, so nothing shows. */
    public void showAd() {
    }

    /** No ad ever fills: the failure is posted to the main looper. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailed(new VivoAdError(VivoAdError.CODE_NO_AD, "no ad"));
                }
            }
        });
    }

    /**
     * Stored but never called, whereas the vivo SDK reports the interstitial video's playback
     * events through this listener.
     */
    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }
}
