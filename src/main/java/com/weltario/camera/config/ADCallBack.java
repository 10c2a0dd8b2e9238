/*
 * Callback an ad helper uses to hand control back to the screen that asked for an ad.
 */
package com.weltario.camera.config;

/**
 * What the caller of an ad helper does next: onClose when the ad is over (closed, or it failed
 * to load), onClick when it was tapped.
 */
public interface ADCallBack {
    void onClose();

    void onClick();
}
