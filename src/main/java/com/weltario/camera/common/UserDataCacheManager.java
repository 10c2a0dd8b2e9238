/*
 * Keeps per-user values in a private SharedPreferences file, reached through one lazily created
 * shared instance. Every accessor opens the file again from MApp.instance, so it can only be used
 * once that is set. The play count is tied to the day it was stored: the reader compares a
 * yyyyMMdd stamp with today's and treats any other day as no plays.
 */
package com.weltario.camera.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.weltario.camera.MApp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The user's data kept across runs, in the app's SharedPreferences.
 */
public class UserDataCacheManager {
    public static final String PREFS_NAME = "user_data_cache";
    public static final String KEY_REMOVE_AD_TIME = "remove_ad_time";
    public static final String KEY_PLAY_DATE = "play_date";
    public static final String KEY_PLAY_NUMBER = "play_number";

    private static UserDataCacheManager instance;

    /**
     * Synchronized so that two threads asking for the first time cannot each create an instance.
     */
    public static synchronized UserDataCacheManager getInstance() {
        if (instance == null) {
            instance = new UserDataCacheManager();
        }
        return instance;
    }

    public SharedPreferences preferences() {
        return MApp.instance.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The time (ms) the user asked to remove ads. */
    public void setRemoveAdTime(long time) {
        preferences().edit().putLong(KEY_REMOVE_AD_TIME, time).apply();
    }

    /** Today's play count; a count stored on another day is 0. */
    public int getTodayPlayNumber() {
        // The fixed locale keeps the stamp's form the same whatever the device language, so a
        // stamp written on one run compares equal on the next.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        // A missing stamp reads as "", which never equals a formatted day, so a fresh install
        // returns 0.
        if (!today.equals(preferences().getString(KEY_PLAY_DATE, ""))) {
            return 0;
        }
        return preferences().getInt(KEY_PLAY_NUMBER, 0);
    }
}
