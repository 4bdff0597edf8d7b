/*
 * Base for tracking services: it logs Track calls under its tag and leaves the ad and payment
 * callbacks empty for subclasses to fill. When a service's onCreate runs, it stores the agreement
 * flag as true in UserData and then calls onUserAgrees, which subclasses override to start
 * tracking. Device information defaults to an empty string.
 */
package com.pririzo.baseservice;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.pririzo.config.PaymentResult;
import com.pririzo.interfaces.callback.AdCallbackInterface;
import com.pririzo.interfaces.callback.PaymentCallbackInterface;
import com.pririzo.util.UserData;

import java.util.HashMap;

/**
 * A tracking service. This app takes the user's consent as given when the main activity starts:
 * it is stored and onUserAgrees follows.
 */
public abstract class BaseAppTrack extends BaseAppService implements AdCallbackInterface, PaymentCallbackInterface {
    private static final String TAG = "HG-BaseAppTrack";

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // The base onCreate runs first and the flag is stored before onUserAgrees, so code in
        // onUserAgrees that reads UserData.AGREEMENT sees true.
        super.onCreate(activity, savedInstanceState);
        UserData.setLocalData(UserData.AGREEMENT, true);
        onUserAgrees(activity);
    }

    /**
     * Hook called on each onCreate, after the agreement flag is set; it is empty by default.
     */
    public void onUserAgrees(Activity activity) {
    }

    public void Track(String eventId) {
        Log.d(TAG, "Track: " + eventId);
    }

    public void Track(String eventId, String param) {
        Log.d(TAG, "Track: " + eventId + " " + param);
    }

    /**
     * The map is logged through its toString, for example "Track: level_up {level=3}".
     */
    public void Track(String eventId, HashMap<String, String> eventValues) {
        Log.d(TAG, "Track: " + eventId + " " + eventValues);
    }

    public void TrackWithEventToken(String eventId, String eventToken) {
    }

    public String GetDeviceInformation() {
        return "";
    }

    @Override
    public void onSplashWasShowed(String adsource, HashMap<String, String> eventValues) {
    }

    @Override
    public void onBannerWasShowed(String adsource, HashMap<String, String> eventValues) {
    }

    @Override
    public void onBannerWasClicked(String adsource, HashMap<String, String> eventValues) {
    }

    @Override
    public void onRewardedVideoWasShowed() {
    }

    @Override
    public void onRewardedVideoWasClosed(String adsource, HashMap<String, String> eventValues) {
    }

    @Override
    public void onRewardedVideoWasClicked(String adsource, HashMap<String, String> eventValues) {
    }

    @Override
    public void onInterstitialWasClicked(String adsource, HashMap<String, String> eventValues) {
    }

    @Override
    public void onInterstitialWasShowed() {
    }

    @Override
    public void onInterstitialWasClosed(String adsource, HashMap<String, String> eventValues) {
    }

    @Override
    public void onNativeWasShowed(String adsource, HashMap<String, String> eventValues) {
    }

    /**
     * Receives the failures that BasePayment.onFailedTransaction forwards to the payment
     * listeners; it is empty by default.
     */
    @Override
    public void onFailedTransaction(String errorMsg, PaymentResult paymentResult) {
    }
}
