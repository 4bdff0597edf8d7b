/*
 * Handles Firebase Cloud Messaging token refreshes by logging each new token and passing it to
 * Adjust as the push token.
 */
package com.pririzo;

import android.util.Log;

import com.adjust.sdk.Adjust;
import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    static final String TAG = "GoogleAppActivity_Max";
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
        // tell adjust about the new token
        Adjust.setPushToken(token, this);
    }
}
