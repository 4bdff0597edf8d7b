package com.google.android.gms.ads.initialization;

/*
 * Stand-in for the Google Mobile Ads (AdMob) SDK, which can't be had here: only the members this
 * app calls. Unit ids of AdMob's own form load, any other fails to load.
 */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
