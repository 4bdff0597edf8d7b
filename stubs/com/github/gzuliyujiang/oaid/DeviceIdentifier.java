package com.github.gzuliyujiang.oaid;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the OAID library, which asks the phone maker's identifier service for the device's
 * OAID. This device has no such service: registering finds nothing and there is no OAID.
 */
public class DeviceIdentifier {

    public static void register(Application application) {
    }

    public static String getOAID(Context context) {
        return "";
    }
}
