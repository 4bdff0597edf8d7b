package com.pririzo.core.util;

import android.content.Context;

/**
 * Key-value data kept in the SharedPreferences file that the caller names.
 */
public class LocalData {

    public static String getUserLocalData(Context context, String file, String key, String defaultValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void setUserLocalData(Context context, String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
