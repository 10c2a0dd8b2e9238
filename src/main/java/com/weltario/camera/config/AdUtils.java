/*
 * Holds one entry point, whose call does nothing.
 */
package com.weltario.camera.config;

/**
 * Opens the second ad after a tapped one. No ad SDK is available to serve it, so nothing opens.
 */
public class AdUtils {

    public static void openAd2() {
    }
}
