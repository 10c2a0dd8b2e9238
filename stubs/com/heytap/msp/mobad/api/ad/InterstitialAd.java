// Stand-in for the OPPO ads SDK's InterstitialAd (the SDK is not served): never fills, posts onAdFailed(int, String).
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.heytap.msp.mobad.api.listener.IInterstitialAdListener;

public class InterstitialAd {
    /** Reported by every stand-in load: no ad to fill the slot. */
    public static final int CODE_NO_AD = 10003;

    public final Activity activity;
    public final String posId;
    private IInterstitialAdListener listener;
    private boolean destroyed;

    public InterstitialAd(Activity activity, String posId) {
        this.activity = activity;
        this.posId = posId;
    }

    public void setAdListener(IInterstitialAdListener listener) {
        this.listener = listener;
    }

    /** No ad ever fills: the failure is posted to the main looper, and a destroyed ad reports nothing. */
    public void loadAd() {
        // This stub never sends a request, whereas the vendor SDK fetches an ad over the network
        // before it calls back.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onAdFailed(CODE_NO_AD, "no ad");
                }
            }
        });
    }

    /** Nothing is loaded, so nothing shows. */
    public void showAd() {
    }

    public void destroyAd() {
        destroyed = true;
    }
}
