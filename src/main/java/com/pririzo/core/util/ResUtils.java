package com.pririzo.core.util;

import android.content.Context;

public class ResUtils {

    /**
     * The id of the app's resource of that type and name, 0 when there is none.
     */
    public static int getResourseId(Context context, String type, String name) {
        if (name == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * The string resource of that name, "" when there is none.
     */
    public static String getString(Context context, String name) {
        int id = getResourseId(context, "string", name);
        return id == 0 ? "" : context.getString(id);
    }

    /**
     * The game server's address: the string setting yh_base_url, or yh_base_url_debug in debug
     * mode.
     */
    public static String getBaseUrl(Context context, boolean debug) {
        return getString(context, debug ? "yh_base_url_debug" : "yh_base_url");
    }
}
