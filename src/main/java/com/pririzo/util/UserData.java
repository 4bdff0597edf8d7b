/*
 * Reads and writes typed values in the private yh_user_data preferences of the SDK's application,
 * fetching the SharedPreferences again on each call. The getters and setters are static; the
 * singleton only carries isAgreement. Writes use apply, so they reach memory at once and disk
 * later.
 */
package com.pririzo.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.pririzo.core.SdkManager;

/**
 * The app's own settings, kept in the application's SharedPreferences.
 */
public class UserData {
    private static final String FILE = "yh_user_data";
    public static final String AGREEMENT = "yh_agreement";

    private static UserData instance;

    public static synchronized UserData getInstance() {
        if (instance == null) {
            instance = new UserData();
        }
        return instance;
    }

    /**
     * Whether the user has agreed to the privacy terms (stored by BaseAppTrack).
     */
    public boolean isAgreement() {
        // Defaults to false, so a fresh install counts as not agreed.
        return getLocalData(AGREEMENT, false);
    }

    private static SharedPreferences preferences() {
        // Needs SdkManager's application to be set before any read or write.
        return SdkManager.getInstance().getApplication().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String getLocalData(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public static boolean getLocalData(String key, boolean defaultValue) {
        // A key stored with another type makes getBoolean throw ClassCastException.
        return preferences().getBoolean(key, defaultValue);
    }

    public static void setLocalData(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public static void setLocalData(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }
}
