/*
 * Application subclass that initializes the Mobile Ads SDK at startup only when the splash or
 * native ad unit resource holds something other than the text "null". It creates the shared
 * AppOpenManager only when the splash unit is set.
 */
package com.pririzo;

import android.util.Log;

import com.gamesunion.template.R;
import com.google.android.gms.ads.MobileAds;

public class AdmobApplication extends BaseApplication {
    static final String TAG = "AdmobApplication";

    /**
     * Stays null when the splash id is "null". SplashActivity checks for this before using it.
     */
    public static AppOpenManager appOpenManager;
    boolean isOpenSplashAd = false;
    boolean isOpenNativeAd = false;

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "onCreate");

        initOpenScreen();
    }

    private void initOpenScreen(){
        isOpenSplashAd = !getString(R.string.admob_splash_id).equals("null");
        isOpenNativeAd = !getString(R.string.admob_native_id).equals("null");

        if(isOpenSplashAd || isOpenNativeAd){
            MobileAds.initialize(this, initializationStatus -> Log.d(TAG, "Admob初始完成: "));

            if(isOpenSplashAd){
                appOpenManager = new AppOpenManager(this, getString(R.string.admob_splash_id));
            }
        }
    }
}
