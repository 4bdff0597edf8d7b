/*
 * Gives string lookups through a lazily made singleton: manifest meta-data of the SDK's
 * application, and string resources through ResUtils.
 */
package com.pririzo.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.pririzo.core.SdkManager;
import com.pririzo.core.util.ResUtils;

public class RUtil {
    private static RUtil instance;

    public static synchronized RUtil getInstance() {
        if (instance == null) {
            instance = new RUtil();
        }
        return instance;
    }

    /**
     * The application's manifest meta-data value for key, "" when it has none.
     */
    public String GetMetaString(String key) {
        try {
            Application app = SdkManager.getInstance().getApplication();
            // Reads the meta-data of the application's own package; a package with no meta-data
            // gives a null bundle, handled next.
            Bundle metaData = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // getString gives null when the value under the key is not a String, e.g. numeric
            // meta-data stored as an Integer, so such a key also returns "".
            String value = metaData == null ? null : metaData.getString(key);
            return value == null ? "" : value;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The string resource of that name, never null.
     */
    public String getString(Context context, String name) {
        return ResUtils.getString(context, name);
    }
}
