// Stand-in for the Huawei ads SDK's AdListener (the SDK is not served): callbacks an ad reports to.
package com.huawei.hms.ads;

public class AdListener {
    public void onAdClosed() {
    }

    public void onAdLeave() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdFailed(int errorCode) {
    }
}
