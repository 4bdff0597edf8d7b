package com.bytedance.hume.readapk;

import android.content.Context;

/**
 * Stand-in for ByteDance's Hume SDK, which reads a distribution channel written into a signed
 * APK's signing block. This build is unsigned and carries no such block, so there is no channel.
 */
public class HumeSDK {

    public static String getChannel(Context context) {
        return null;
    }
}
