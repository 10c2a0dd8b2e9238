// Stand-in for the vivo ads SDK's UnifiedVivoInterstitialAdListener (the SDK is not served): interstitial callbacks.
package com.vivo.mobilead.unified.interstitial;

import com.vivo.mobilead.unified.base.VivoAdError;

public interface UnifiedVivoInterstitialAdListener {
    void onAdReady();

    void onAdClose();

    void onAdFailed(VivoAdError error);

    void onAdClick();

    void onAdShow();
}
