/*
 * Dispatches background jobs by tag to the object passed as owner; only tag 2 does anything. Its
 * deletes run on whatever thread runs this task, and the popup is built and shown from
 * runOnUiThread because it touches views. The owner must be an UninstallConfirmActivity.
 */
package com.weltario.camera.activity.user;

import com.lxj.xpopup.core.PopupInfo;
import com.lxj.xpopup.enums.PopupType;

/**
 * Background task of the app's screens; the tag picks the job.
 */
public final class CacheCleanRunnable implements Runnable {
    public final Object owner;
    public final int tag;

    public CacheCleanRunnable(Object owner, int tag) {
        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public final void run() {
        switch (tag) {
            case 2:
                // UninstallConfirmActivity's clean: deletes both cache folders off the main thread,
                // then hides the loading view and shows how much was freed.
                final UninstallConfirmActivity activity = (UninstallConfirmActivity) owner;
                activity.deleteRecursive(activity.getCacheDir());
                activity.deleteRecursive(activity.getExternalCacheDir());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideLoading();
                        UninstallConfirmActivity.CacheCleanedPopup popup = new UninstallConfirmActivity.CacheCleanedPopup(activity);
                        // The figure is activity.cacheSize as it stands; nothing here measures
                        // what the deletes removed.
                        popup.setCacheSize(activity.formatSize(activity.cacheSize));
                        // A fresh PopupInfo with type Center makes the popup open centred.
                        PopupInfo popupInfo = new PopupInfo();
                        popupInfo.popupType = PopupType.Center;
                        popup.popupInfo = popupInfo;
                        popup.show();
                    }
                });
                break;
            default:
                break;
        }
    }
}
