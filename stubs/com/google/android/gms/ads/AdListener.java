package com.google.android.gms.ads;

/*
 * Stand-in for the Google Mobile Ads (AdMob) SDK, which can't be had here: only the members this
 * app calls. Unit ids of AdMob's own form load, any other fails to load.
 */
public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdLoaded() {
    }
}
