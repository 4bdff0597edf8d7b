package com.adjust.sdk;

import android.content.Context;

/**
 * Stand-in for the Adjust attribution SDK, which can't be had here: it keeps the push token it is
 * given.
 */
public class Adjust {
    public static String pushToken;

    public static void setPushToken(String token, Context context) {
        pushToken = token;
        System.out.println("[adjust] push token " + token);
    }
}
