/*
 * Ad helpers that never show anything: an interstitial request reports its close at once so the
 * caller carries on, and the banner call does nothing.
 */
package com.weltario.camera.config;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The CSJ fallback of the ad helpers. The CSJ SDK is not available, so no ad ever fills: an
 * interstitial request ends at once in the caller's onClose, and a banner leaves flAd as it is.
 */
public class ADCallBackUtils {

    public static void loadCSJInteractionCSJAd(Context mContext, String adBlockId, long moduleId, ADCallBack adCallBack, boolean isFrequency) {
        // A null callback is skipped, so callers that need no follow-up may pass null.
        if (adCallBack != null) {
            adCallBack.onClose();
        }
    }

    public static void showInfoCSJAD(Context mContext, FrameLayout flAd, boolean isSpot, boolean showAd) {
    }
}
