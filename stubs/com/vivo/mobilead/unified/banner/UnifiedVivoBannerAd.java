// Stand-in for the vivo ads SDK's UnifiedVivoBannerAd (the SDK is not served): never fills, posts onAdFailed.
package com.vivo.mobilead.unified.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;

public class UnifiedVivoBannerAd {
    public final AdParams adParams;
    private final UnifiedVivoBannerAdListener listener;
    private boolean destroyed;

    public UnifiedVivoBannerAd(Activity activity, AdParams adParams, UnifiedVivoBannerAdListener listener) {
        this.adParams = adParams;
        this.listener = listener;
    }

    /** No ad ever fills: the failure is posted to the main looper, and a destroyed ad reports nothing. */
    public void loadAd() {
        // Nothing is requested for adParams.posId in this stub, whereas the vendor SDK fetches a
        // banner for that position.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onAdFailed(new VivoAdError(VivoAdError.CODE_NO_AD, "no ad"));
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
