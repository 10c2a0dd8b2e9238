/*
 * Sets up process-wide state when the application starts: the static instance for code that has no
 * context, and a WeChat API object registered with WX_APP_ID. adPrice and lastAdPrice are plain
 * fields with no logic here, and both ad checks return a fixed false.
 */
package com.weltario.camera;

import android.app.Application;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The application: holds the shared instance, the WeChat API and the ad prices the ad helpers write.
 */
public class MApp extends Application {
    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    public static MApp instance;
    public static IWXAPI wxApi;
    public int adPrice;
    public int lastAdPrice;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        wxApi.registerApp(WX_APP_ID);
    }

    /** The CSJ ad SDK is not part of this build, so its fallback is never taken. */
    public boolean isCsjEnabled() {
        return false;
    }

    /** No second ad network is configured, so the second ad never opens. */
    public boolean canOpenAd2(boolean timed) {
        return false;
    }
}
