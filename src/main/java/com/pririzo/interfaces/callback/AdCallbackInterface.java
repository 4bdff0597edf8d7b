/*
 * Declares one callback per ad event across the splash, banner, rewarded video, interstitial and
 * native formats. Most receive the ad source and a map of event values; onRewardedVideoWasShowed
 * and onInterstitialWasShowed take no arguments.
 */
package com.pririzo.interfaces.callback;

import java.util.HashMap;

/**
 * Ad events, posted through NotificationCenter to the listeners that registered for them.
 */
public interface AdCallbackInterface {
    void onSplashWasShowed(String adsource, HashMap<String, String> eventValues);

    void onBannerWasShowed(String adsource, HashMap<String, String> eventValues);

    void onBannerWasClicked(String adsource, HashMap<String, String> eventValues);

    void onRewardedVideoWasShowed();

    void onRewardedVideoWasClosed(String adsource, HashMap<String, String> eventValues);

    void onRewardedVideoWasClicked(String adsource, HashMap<String, String> eventValues);

    void onInterstitialWasClicked(String adsource, HashMap<String, String> eventValues);

    void onInterstitialWasShowed();

    void onInterstitialWasClosed(String adsource, HashMap<String, String> eventValues);

    void onNativeWasShowed(String adsource, HashMap<String, String> eventValues);
}
