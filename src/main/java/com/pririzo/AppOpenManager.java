/*
 * Loads and shows an AdMob app-open ad during the splash screen and again when the app returns to
 * the foreground. The constructor registers for activity and process lifecycle callbacks and
 * starts a 3000 ms timer that closes SplashActivity if nothing else has. A load that finishes
 * within that window cancels the timer and shows the ad. Ad unit ids are tried in order, advancing
 * on each load failure. firstOpen marks that the splash flow is still pending. jumpToMainActivity,
 * guarded by hasHandleJump, closes the splash at most once, whether it is triggered by the timer,
 * a dismissal or a failure.
 */
package com.pririzo;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.pririzo.interfaces.callback.AdCallbackInterface;
import com.pririzo.notify.NotificationCenter;
import com.pririzo.yhtracklib.YHTrack;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Admob 开屏广告Manager
 *
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private static final String TAG = "AppOpenManager";

    /**
     * Unit id being loaded, taken from ids[idIndex] on each fetchAd.
     */
    private String AD_UNIT_ID;

    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final AdmobApplication admobApplication;
    private Activity currentActivity;

    /**
     * Wall-clock ms when the held ad arrived. It is used for the 4-hour freshness check and, minus
     * startTime, for the splash window.
     */
    private long loadTime = 0;
    private long startTime = 0;
    /**
     * Splash wait in ms. It is both the timer delay and the cutoff for showing a just-loaded ad at
     * once.
     */
    final long waitOpenAdTime = 3000;

    /**
     * Index in ids of the unit to try next. It is reset to 0 after a success or after every id has
     * failed.
     */
    private int idIndex = 0;
    /**
     * An entry equal to "null" makes fetchAd stop without loading.
     */
    String[] ids = null;

    /**
     * Cleared when the splash flow ends through a dismissal, a show failure or running out of ids.
     */
    boolean firstOpen = true;
    boolean hasHandleJump = false;
    Timer exitTimer;

    /**
     * Time of the last process ON_PAUSE. It stays 0 until then, so onStart shows nothing on first
     * launch.
     */
    long backTime = 0;

    /**
     * @param adUnitIds 广告单元ID列表, 逗号分开
     */
    public AppOpenManager(AdmobApplication admobApplication, String adUnitIds) {
        // Plain comma split, so "a,b" gives [a, b] and spaces are kept. The constructor does not
        // fetch; the first load starts from SplashActivity's showAdIfAvailable call.
        ids = adUnitIds.split(",");

        this.admobApplication = admobApplication;
        this.admobApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // Start of the splash window that onAdLoaded measures against.
        startTime = new Date().getTime();

        exitTimer = new Timer();
        // Runs on the Timer's own thread after 3000 ms. If the jump was already handled it does
        // nothing.
        exitTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                jumpToMainActivity();
            }
        }, waitOpenAdTime);
    }

    public void fetchAd() {
        // Reads the current index, so a retry after a failure loads the next unit.
        AD_UNIT_ID = ids[idIndex];
        if(AD_UNIT_ID.equals("null")){
            Log.d(TAG, "fetchAd: ID null");
            return;
        }
        // Skips the load while a fresh ad is already held.
        if (isAdAvailable()) {
            Log.d(TAG, "fetchAd: false");
            return;
        }

        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        // A success restarts the id order at the first unit for the next load.
                        idIndex = 0;
                        appOpenAd = ad;
                        loadTime = (new Date()).getTime();
                        long loadDelay = loadTime - startTime;

                        Log.d(TAG, "onAdLoaded: "+"开屏加载完成 ");
                        // Example: startTime 0 and a load at 2500 give a delay of 2500 <= 3000, so
                        // the timer is cancelled and the ad is shown. A load at 3200 is only kept
                        // for a later foreground.
                        if(loadDelay <= waitOpenAdTime) {
                            Log.d(TAG, "onAdLoaded: 初次开屏");
                            if (exitTimer != null) {
                                exitTimer.cancel();
                            }
                            // Posts the show to the top activity's UI thread.
                            ActivityStackManager.getInstance().currentActivity().runOnUiThread(() -> showAdIfAvailable());
                        }
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d(TAG, "onAdFailedToLoad: " + loadAdError.getCode() + " msg:"+loadAdError.getMessage());

                        // With ids [a, b], a failure on a sets idIndex to 1 and fetches b. A
                        // failure on b sets idIndex to 2 > 1, resets it to 0 and, if the splash is
                        // pending, closes it.
                        idIndex++;
                        if(idIndex > ids.length - 1){
                            idIndex = 0;
                            if(firstOpen){
                                Log.d(TAG, "onAdFailedToLoad: jumpToMainActivity");

                                firstOpen = false;
                                jumpToMainActivity();
                            }
                        }else{
                            ActivityStackManager.getInstance().currentActivity().runOnUiThread(() -> fetchAd());
                        }
                    }
                };
        AdRequest request = getAdRequest();
        Log.d(TAG, "加载ad价位:["+idIndex+"] ID: "+AD_UNIT_ID);

        AppOpenAd.load(
                this.admobApplication, AD_UNIT_ID, request,
               AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * True when the ad is younger than numHours. For example, 4 allows up to 14,400,000 ms.
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = DateUtils.HOUR_IN_MILLIS;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    public boolean isAdAvailable() {
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    /**
     * Shows the held ad on currentActivity. Otherwise it starts a fetch, and that is how the first
     * load begins.
     */
    public void showAdIfAvailable() {
        if (!isShowingAd && isAdAvailable()) {
            Log.d(TAG, "Will show ad.");

            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            Log.d(TAG, "onAdDismissedFullScreenContent: "+firstOpen);

                            // Clearing the ad first makes isAdAvailable false, so fetchAd really
                            // loads a replacement.
                            appOpenAd = null;
                            isShowingAd = false;
                            fetchAd();

                            if(firstOpen){
                                firstOpen = false;
                                jumpToMainActivity();
                            }
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            Log.d(TAG, "onAdFailedToShowFullScreenContent: "+adError.toString());

                            // 初次开屏展示失败: 丢弃该广告并关闭开屏页
                            if(firstOpen){
                                appOpenAd = null;
                                firstOpen = false;
                                jumpToMainActivity();
                            }
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Blocks further shows until dismissal, then tells every registered ad
                            // listener that an admob splash was shown.
                            isShowingAd = true;
                            Log.d(TAG, "onAdShowedFullScreenContent: ");
                            for (AdCallbackInterface listener : NotificationCenter.getInstance().getAdListeners()) {
                                listener.onSplashWasShowed("admob", YHTrack.getAdMap(YHTrack.AdFormat.Splash));
                            }
                        }
                    };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(currentActivity);

        } else {
            Log.d(TAG, "Can not show ad.");
            fetchAd();
        }
    }

    public void jumpToMainActivity(){
        // The flag is set before finishing, so the timer, dismissal and failure paths cannot
        // finish the splash twice.
        if(hasHandleJump) return;
        hasHandleJump = true;

        // 开屏页跳转主页处理
        Activity activity = ActivityStackManager.getActivity(SplashActivity.class);
        if(activity != null){
            Log.d(TAG, "SplashActivity :finish");
            activity.finish();
        }
    }

    /** ActivityLifecycleCallback methods. */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {
        // currentActivity is the activity used by show(). It follows the latest started or resumed
        // activity.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared on any activity's destruction, not only the current one.
        currentActivity = null;
    }

    /** LifecycleObserver methods. */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Shows or fetches only on foreground returns after a pause, not on the first start.
        if(backTime > 0){
            showAdIfAvailable();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        backTime = new Date().getTime();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() { }


    /**
     * Static, so it is shared by every manager instance.
     */
    private static boolean isShowingAd = false;
}
