/*
 * Bridges the app's generic tracking, ad and payment callbacks to the YH tracking SDK: most calls
 * become a YHEvent named after the event or ad type, tagged with an "eventId" callback parameter
 * and handed to YHInstance.trackEvent. onUserAgrees must run before any ad or payment notification
 * reaches this object, because it registers it with NotificationCenter under "yhTrack", and
 * onDestroy unregisters that key. Most paths return early while YHApp.IsInit() is false, and every
 * SDK call sits in a try block so failures are only logged. Splash, banner and native shows and
 * rewarded and interstitial closes also pass their ad source and values to YHSDKAdapter.
 */
package com.pririzo.yhtracklib;

import android.app.Activity;
import android.util.Log;

import com.pririzo.baseservice.BaseAppTrack;
import com.pririzo.config.PaymentResult;
import com.pririzo.interfaces.callback.AdCallbackInterface;
import com.pririzo.interfaces.callback.PaymentCallbackInterface;
import com.pririzo.notify.NotificationCenter;
import com.pririzo.tracklib.YHEvent;
import com.pririzo.tracklib.YHInstance;

import java.util.HashMap;

public class YHTrack extends BaseAppTrack {
    private static final String TAG = "HG-Track";


    /**
     * Registers this object twice under the same key, once as the ad listener and once as the
     * payment listener; the casts pick which interface each registration is for, and onDestroy
     * calls unRegister with that one key.
     */
    @Override
    public void onUserAgrees(Activity activity) {
        //广告加监听
        NotificationCenter.getInstance().register("yhTrack", (AdCallbackInterface) this);
        //注册支付监听
        NotificationCenter.getInstance().register("yhTrack", (PaymentCallbackInterface) this);
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        NotificationCenter.getInstance().unRegister("yhTrack");
    }

    @Override
    public void Track(String eventId) {
        super.Track(eventId);
        // The base class is called before the init check, so it sees every event even when the SDK
        // is not yet initialised and nothing is sent here.
        if (!YHApp.IsInit()) return;

        Log.d(TAG, "Track: 1 " + eventId);
        try {
            YHEvent yhEvent = new YHEvent(eventId);
            yhEvent.addCallbackParameter("eventId", eventId);
            YHInstance.getInstance().trackEvent(yhEvent);
        } catch (Exception e) {
            Log.d(TAG, "Track: 1" + e.getMessage());
        }
    }

    @Override
    public void Track(String eventId, String param) {
        super.Track(eventId, param);
        if (!YHApp.IsInit()) return;
        Log.d(TAG, "Track: 2 " + eventId);
        try {
            YHEvent yhEvent = new YHEvent(eventId);
            yhEvent.addCallbackParameter("eventId", eventId);
            yhEvent.addCallbackParameter("param", param);
            YHInstance.getInstance().trackEvent(yhEvent);
        } catch (Exception e) {
            Log.d(TAG, "Track: 2" + e.getMessage());
        }
    }

    @Override
    public void Track(String eventId, HashMap<String, String> eventValues) {
        super.Track(eventId, eventValues);
        if (!YHApp.IsInit()) return;
        Log.d(TAG, "Track: 3 " + eventId);
        try {
            YHEvent yhEvent = new YHEvent(eventId);
            yhEvent.addCallbackParameter("eventId", eventId);
            // Map entries are added after "eventId"; a null map throws inside the try, which is
            // logged, and the event is then never sent.
            for (String key : eventValues.keySet()) {
                yhEvent.addCallbackParameter(key, eventValues.get(key));
            }
            YHInstance.getInstance().trackEvent(yhEvent);
        } catch (Exception e) {
            Log.d(TAG, "Track: 3" + e.getMessage());
        }

    }


    // AdCallbackInterface
    @Override
    public void onSplashWasShowed(String adsource, HashMap<String, String> eventValues) {
        // Unlike most other ad callbacks there is no init check here, so the adapter receives the
        // splash values even before init; only trackAd skips the event.
        Log.d(TAG, "splashShowed: ");
        YHSDKAdapter.getInstance().OnSplashs(adsource,eventValues);
        //埋点
        trackAd("splashShow");
    }

    @Override
    public void onBannerWasShowed(String adsource, HashMap<String, String> eventValues) {
        if (!YHApp.IsInit()) return;
        Log.d(TAG, "bannerWasShowed: ");
        YHSDKAdapter.getInstance().OnBanners(adsource,eventValues);
        trackAd("bannerShow");
    }

    @Override
    public void onBannerWasClicked(String adsource, HashMap<String, String> eventValues) {
        if (!YHApp.IsInit()) return;
        Log.d(TAG, "bannerWasClicked: ");
        // Clicks are only tracked; nothing is forwarded to YHSDKAdapter.
        trackAd("bannerClick");
    }

    @Override
    public void onRewardedVideoWasShowed() {
        if (!YHApp.IsInit()) return;
        Log.d(TAG, "rewardedVideoWasShowed: ");
        //埋点
        trackAd("rewardADShow");
    }

    @Override
    public void onRewardedVideoWasClosed(String adsource, HashMap<String, String> eventValues) {
        if (!YHApp.IsInit()) return;
        Log.d(TAG, "rewardedVideoWasClosed: ");
        YHSDKAdapter.getInstance().OnRewards(adsource,eventValues);
        //埋点
        trackAd("rewardADClose");
    }

    @Override
    public void onRewardedVideoWasClicked(String adsource, HashMap<String, String> eventValues) {
        if (!YHApp.IsInit()) return;
        Log.d(TAG, "rewardedVideoWasClicked: ");
        //埋点
        trackAd("rewardADClick");
    }

    @Override
    public void onInterstitialWasClicked(String adsource, HashMap<String, String> eventValues) {
        if (!YHApp.IsInit()) return;
        Log.d(TAG, "interstitialWasClicked: ");
        //埋点
        trackAd("interADClick");
    }

    @Override
    public void onInterstitialWasShowed() {
        if (!YHApp.IsInit()) return;
        Log.d(TAG, "interstitialWasShowed: ");
        //埋点
        trackAd("interADShow");
    }

    @Override
    public void onInterstitialWasClosed(String adsource, HashMap<String, String> eventValues) {
        if (!YHApp.IsInit()) return;
        Log.d(TAG, "interstitialWasClosed: ");
        YHSDKAdapter.getInstance().OnInters(adsource,eventValues);
        //埋点
        trackAd("interADClose");
    }

    @Override
    public void onNativeWasShowed(String adsource, HashMap<String, String> eventValues) {
        Log.d(TAG, "onNativeWasShowed: ");
        YHSDKAdapter.getInstance().OnNatives(adsource,eventValues);
        //埋点
        trackAd("nativeADShow");
    }


    @Override
    public void TrackWithEventToken(String eventId, String eventToken) {
        // Unlike the Track overloads, this does not call the base class, and the event carries
        // only the "eventId" parameter.
        if (!YHApp.IsInit()) return;
        Log.d(TAG, "TrackWithEventToken: " + eventId);
        try {
            YHEvent yhEvent = new YHEvent(eventId);
            yhEvent.addCallbackParameter("eventId", eventId);
            YHInstance.getInstance().trackEvent(yhEvent);
        } catch (Exception e) {
            Log.d(TAG, "TrackWithEventToken: " + e.getMessage());
        }
    }

    @Override
    public void onFailedTransaction(String errorMsg, PaymentResult paymentResult) {
        // No init check here, and the event name is fixed: each failure sends "purchase_failed"
        // with the error message as its only parameter.
        try {
            YHEvent yhEvent = new YHEvent("purchase_failed");
            yhEvent.addCallbackParameter("errorMsg", errorMsg);
            YHInstance.getInstance().trackEvent(yhEvent);
        } catch (Exception e) {
            Log.d(TAG, "Track onFailedTransaction: " + e.getMessage());
        }
    }

    /**
     * The ad type serves as both the event name and the "eventId" value, so trackAd("bannerShow")
     * sends an event "bannerShow" with eventId=bannerShow.
     */
    private void trackAd(String type) {
        if (!YHApp.IsInit()) return;

        Log.d(TAG, "trackAd: " + type);
        try {
            YHEvent yhEvent = new YHEvent(type);
            yhEvent.addCallbackParameter("eventId", type);
            YHInstance.getInstance().trackEvent(yhEvent);
        } catch (Exception e) {
            Log.d(TAG, "trackAd: " + e.getMessage());
        }
    }


    /**
     * Builds a new map on each call, so callers may change it freely; for AdFormat.Banner it holds
     * publisher_revenue=0, currency=rmb, adunit_format=Banner, adsource_price=0.
     */
    public static HashMap<String, String> getAdMap(AdFormat adFormat) {
        HashMap<String, String> map = new HashMap<>();
        map.put("publisher_revenue", "0");
        map.put("currency", "rmb");
        map.put("adunit_format", adFormat.name());
        //目前无法获取，赋值
        map.put("adsource_price", "0");
        return map;
    }

    /**
     * Constant names are written as-is into "adunit_format", so renaming a constant changes the
     * reported value.
     */
    public enum AdFormat {
        RewardedVideo,
        Interstitial,
        Banner,
        Splash,
        Native
    }
}
