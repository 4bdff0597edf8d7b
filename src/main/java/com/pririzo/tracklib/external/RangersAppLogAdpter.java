package com.pririzo.tracklib.external;

import android.content.Context;
import android.util.Log;

/**
 * Hands events to the RangersAppLog analytics SDK when the app names its RangersAppLog_AppId. That
 * SDK is not part of this build; until Init has run, this does nothing.
 */
public class RangersAppLogAdpter {
    private static final String TAG = "YH-RangersAppLog";
    private static RangersAppLogAdpter instance;

    private String appId;

    public static synchronized RangersAppLogAdpter getInstance() {
        if (instance == null) {
            instance = new RangersAppLogAdpter();
        }
        return instance;
    }

    public void Init(Context context, String appKey, String appId, String ssid, boolean debug) {
        this.appId = appId;
        Log.d(TAG, "Init " + appId + " for app " + appKey + ", track id " + ssid + (debug ? " (debug)" : ""));
    }

    public void delayPostEvents(long delayMillis) {
        if (appId == null) {
            return;
        }
        Log.d(TAG, "no RangersAppLog SDK in this build: events of " + appId + " not posted (asked in " + delayMillis + " ms)");
    }
}
