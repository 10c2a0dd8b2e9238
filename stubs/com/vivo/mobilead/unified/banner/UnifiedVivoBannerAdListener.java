// Stand-in for the vivo ads SDK's UnifiedVivoBannerAdListener (the SDK is not served): banner callbacks.
package com.vivo.mobilead.unified.banner;

import android.view.View;

import com.vivo.mobilead.unified.base.VivoAdError;

public interface UnifiedVivoBannerAdListener {
    void onAdReady(View view);

    void onAdClose();

    void onAdFailed(VivoAdError error);

    void onAdClick();

    void onAdShow();
}
