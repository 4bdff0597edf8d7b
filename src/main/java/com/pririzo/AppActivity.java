/*
 * Bridges the game's calls to the app's services and to the AdMob SDK. Lifecycle events and the
 * back key go to the AppManager, which is fetched from SdkManager on each use. Purchases go to the
 * first BasePayment service and tracking events to every BaseAppTrack service. Ad unit ids come
 * from string resources, where the text null turns a format off. The banner view is built on its
 * first show and then reused. Each full-screen ad is loaded from Init, held in one field, cleared
 * when shown, and loaded again once it closes or fails to show. Ad results and channel data reach
 * the game through SendMessageToUnity.
 */
package com.pririzo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.gamesunion.template.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.gson.JsonObject;
import com.pririzo.baseservice.BaseAppTrack;
import com.pririzo.baseservice.BasePayment;
import com.pririzo.config.AppInfoUtils;
import com.pririzo.core.AppManager;
import com.pririzo.core.SdkManager;
import com.pririzo.core.YHCore;
import com.pririzo.interfaces.callback.AdCallbackInterface;
import com.pririzo.notify.NotificationCenter;
import com.pririzo.yhtracklib.YHTrack;

import java.util.HashMap;
import java.util.List;

/**
 * The game's main activity. Unity calls its public methods; it hands them on to the services of
 * the service list and to the AdMob SDK, and answers through SendMessageToUnity.
 */
public class AppActivity extends BaseActivity {
    private static final String TAG = "HG-AppActivity";
    /**
     * The source name passed with every click and close report to the ad listeners.
     */
    private static final String AD_SOURCE = "admob";

    /**
     * Set in onCreate to the newest instance; the game side and AppHost.main reach it through
     * appActivity().
     */
    private static AppActivity appActivity;

    private AdView bannerView;
    /**
     * Holds one loaded interstitial; it is null while loading, after a failed load, and once the
     * ad has been handed to show.
     */
    private InterstitialAd interstitialAd;
    private RewardedAd rewardedAd;
    /**
     * Set by the reward callback of the current show and read when that ad is dismissed.
     */
    private boolean rewardEarned;

    public static AppActivity appActivity() {
        return appActivity;
    }

    /**
     * Looked up on every use rather than kept in a field.
     */
    private static AppManager appManager() {
        return SdkManager.getInstance().getAppManager();
    }

    /**
     * The first BasePayment service the app manager lists, or null when there is none; callers
     * then fall back to the base class or do nothing.
     */
    private static BasePayment payment() {
        List<BasePayment> payments = appManager().getServices(BasePayment.class);
        return payments.isEmpty() ? null : payments.get(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // the services reach this activity through appActivity() while BaseActivity starts them
        appActivity = this;
        super.onCreate(savedInstanceState);
    }

    /**
     * The splash (app-open ad) goes over the game; it finishes itself.
     */
    @Override
    protected void Init() {
        startActivity(new Intent(this, SplashActivity.class));
        // Both full-screen ads start loading here, so one may be ready by the time the game asks
        // whether it is available.
        loadInterstitialAd();
        loadRewardedAd();
    }

    @Override
    protected void onStart() {
        super.onStart();
        appManager().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        appManager().onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        appManager().onStop(this);
    }

    @Override
    protected void onDestroy() {
        // Forwarded before super.onDestroy, unlike the other lifecycle steps, so the services act
        // on the activity before its own teardown.
        appManager().onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        appManager().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Back goes to the services first; when none takes it, the app asks to quit.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Back is always consumed here, so the platform never finishes the activity on its own;
        // when no service takes it, leaving is up to AppManager.QuitApp.
        if (!appManager().onKeyDown(this, keyCode, event)) {
            appManager().QuitApp(this);
        }
        return true;
    }

    /**
     * AppManager's quit when no service is configured: leave at once.
     */
    public void QuitAppByDebug(Activity activity) {
        // Finishes the activity passed in, which need not be this one.
        activity.finish();
    }

    @Override
    public void Login() {
        // runOnUiThread runs the login at once when already on the UI thread, and otherwise posts
        // it there.
        runOnUiThread(() -> appManager().Login(this));
    }

    @Override
    public void RequestBuy(String skuId) {
        BasePayment payment = payment();
        if (payment == null) {
            // With no payment service, the base class's RequestBuy handles the request.
            super.RequestBuy(skuId);
            return;
        }
        // the game's products are consumables; the name and price come from the server's config
        runOnUiThread(() -> payment.RequestBuy(this, skuId, skuId, "", true));
    }

    public void Consume(String orderId) {
        BasePayment payment = payment();
        if (payment != null) {
            // Without a payment service the call does nothing.
            runOnUiThread(() -> payment.Consume(orderId));
        }
    }

    public void RestoreBuy() {
        BasePayment payment = payment();
        if (payment != null) {
            runOnUiThread(payment::RestoreBuy);
        }
    }

    @Override
    public void Track(String evtName) {
        // Each tracking service gets the event; with none, it is dropped.
        for (BaseAppTrack track : appManager().getServices(BaseAppTrack.class)) {
            track.Track(evtName);
        }
    }

    @Override
    public void Track(String evtName, String jsonValues) {
        for (BaseAppTrack track : appManager().getServices(BaseAppTrack.class)) {
            track.Track(evtName, jsonValues);
        }
    }

    @Override
    public void Track(String evtName, HashMap<String, String> param) {
        for (BaseAppTrack track : appManager().getServices(BaseAppTrack.class)) {
            track.Track(evtName, param);
        }
    }

    @Override
    public String GetChannel() {
        return YHCore.getInstance().getChannel(this);
    }

    public void setChannelUserInfo(String token, String appId, String uid, String channel, boolean sendToUnity) {
        // The version name defaults to the app's own.
        setChannelUserInfo(token, appId, uid, channel, AppInfoUtils.getVersionName(this), sendToUnity);
    }

    /**
     * Keeps the channel user's data for the game and, when asked, sends it to Unity as JSON.
     */
    public void setChannelUserInfo(String token, String appId, String uid, String channel, String versionName, boolean sendToUnity) {
        JsonObject info = new JsonObject();
        info.addProperty("token", token);
        info.addProperty("app_id", appId);
        info.addProperty("uid", uid);
        info.addProperty("channel", channel);
        info.addProperty("version_name", versionName);
        // Every field is also stored through SetKeyValue2NativeCode. A null argument is held as
        // JSON null and passed on as null, not as the text null.
        for (String key : info.keySet()) {
            SetKeyValue2NativeCode(key, info.get(key).isJsonNull() ? null : info.get(key).getAsString());
        }
        if (sendToUnity) {
            // The game gets the same fields as one JSON object, for example
            // {"token":"t","app_id":"1","uid":"u","channel":"c","version_name":"1.0"}.
            SendMessageToUnity("callback_channelUserInfo", info.toString());
        }
    }

    // ----------------------------------- ads -----------------------------------

    private String adUnitId(int resId) {
        // A unit id whose text is null turns that ad format off; every caller returns early on the
        // null result.
        String id = getString(resId);
        return id.equals("null") ? null : id;
    }

    private static HashMap<String, String> adMap(YHTrack.AdFormat format) {
        return YHTrack.getAdMap(format);
    }

    private static List<AdCallbackInterface> adListeners() {
        return NotificationCenter.getInstance().getAdListeners();
    }

    @Override
    public void ShowBanner(boolean isShowNative, String tag) {
        String id = adUnitId(R.string.admob_banner_id);
        if (id == null) {
            return;
        }
        runOnUiThread(() -> {
            // The banner is built and loaded only on the first call, at the bottom centre over the
            // content; later calls only make it visible again.
            if (bannerView == null) {
                bannerView = new AdView(this);
                bannerView.setAdUnitId(id);
                bannerView.setAdSize(AdSize.BANNER);
                bannerView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        for (AdCallbackInterface listener : adListeners()) {
                            // Each banner ad that loads is reported to the listeners as shown.
                            listener.onBannerWasShowed(AD_SOURCE, adMap(YHTrack.AdFormat.Banner));
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d(TAG, "banner failed to load: " + loadAdError.getMessage());
                    }

                    @Override
                    public void onAdClicked() {
                        for (AdCallbackInterface listener : adListeners()) {
                            listener.onBannerWasClicked(AD_SOURCE, adMap(YHTrack.AdFormat.Banner));
                        }
                    }
                });
                addContentView(bannerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
                bannerView.loadAd(new AdRequest.Builder().build());
            }
            bannerView.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void HideBanner() {
        // Only hides the banner; the view and its ad stay for the next ShowBanner, and nothing
        // happens before the first one.
        runOnUiThread(() -> {
            if (bannerView != null) {
                bannerView.setVisibility(View.GONE);
            }
        });
    }

    private void loadInterstitialAd() {
        String id = adUnitId(R.string.admob_interstitial_id);
        if (id == null) {
            return;
        }
        // The ad arrives later through the callback. Until then IsInterstitialAdAvailableForTag is
        // false, and a failed load is only logged, so it stays false.
        InterstitialAd.load(this, id, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d(TAG, "interstitial failed to load: " + loadAdError.getMessage());
            }
        });
    }

    @Override
    public boolean IsInterstitialAdAvailableForTag(String tag) {
        return interstitialAd != null;
    }

    /**
     * Unity hears callback_interstitialAdClosed once the ad is gone, or at once without one.
     */
    @Override
    public void ShowInterstitialAdForTag(String tag) {
        runOnUiThread(() -> {
            // Taken into a local and cleared before showing, so a second call while the ad is on
            // screen finds no ad, and each loaded ad is shown at most once.
            InterstitialAd ad = interstitialAd;
            if (ad == null) {
                // With no ad, the game hears closed at once and does not wait for anything.
                SendMessageToUnity("callback_interstitialAdClosed", tag);
                return;
            }
            interstitialAd = null;
            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    for (AdCallbackInterface listener : adListeners()) {
                        listener.onInterstitialWasShowed();
                    }
                }

                @Override
                public void onAdClicked() {
                    for (AdCallbackInterface listener : adListeners()) {
                        listener.onInterstitialWasClicked(AD_SOURCE, adMap(YHTrack.AdFormat.Interstitial));
                    }
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    for (AdCallbackInterface listener : adListeners()) {
                        listener.onInterstitialWasClosed(AD_SOURCE, adMap(YHTrack.AdFormat.Interstitial));
                    }
                    SendMessageToUnity("callback_interstitialAdClosed", tag);
                    // The next interstitial is loaded only after this one has closed or failed to
                    // show.
                    loadInterstitialAd();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // A show that fails counts as closed for the game, though the listeners hear
                    // nothing.
                    SendMessageToUnity("callback_interstitialAdClosed", tag);
                    loadInterstitialAd();
                }
            });
            ad.show(this);
        });
    }

    private void loadRewardedAd() {
        String id = adUnitId(R.string.admob_rewarded_id);
        if (id == null) {
            return;
        }
        RewardedAd.load(this, id, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d(TAG, "rewarded failed to load: " + loadAdError.getMessage());
            }
        });
    }

    @Override
    public boolean IsIncentivizedAdAvailableForTag(String tag) {
        return rewardedAd != null;
    }

    /**
     * Unity hears callback_incentivizedAdCompleted when the reward was earned before the ad
     * closed, else callback_incentivizedAdFailed.
     */
    @Override
    public void ShowIncentivizedAdForTag(String tag) {
        runOnUiThread(() -> {
            RewardedAd ad = rewardedAd;
            if (ad == null) {
                SendMessageToUnity("callback_incentivizedAdFailed", tag);
                return;
            }
            rewardedAd = null;
            // Reset for each show, so a reward from an earlier ad cannot complete this one.
            rewardEarned = false;
            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    for (AdCallbackInterface listener : adListeners()) {
                        listener.onRewardedVideoWasShowed();
                    }
                }

                @Override
                public void onAdClicked() {
                    for (AdCallbackInterface listener : adListeners()) {
                        listener.onRewardedVideoWasClicked(AD_SOURCE, adMap(YHTrack.AdFormat.RewardedVideo));
                    }
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    for (AdCallbackInterface listener : adListeners()) {
                        listener.onRewardedVideoWasClosed(AD_SOURCE, adMap(YHTrack.AdFormat.RewardedVideo));
                    }
                    // The outcome is decided at dismissal, so it depends on the reward callback
                    // having run before the ad closes.
                    SendMessageToUnity(rewardEarned ? "callback_incentivizedAdCompleted" : "callback_incentivizedAdFailed", tag);
                    loadRewardedAd();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    SendMessageToUnity("callback_incentivizedAdFailed", tag);
                    loadRewardedAd();
                }
            });
            // The reward item itself is ignored; only the fact that one arrived is kept.
            ad.show(this, rewardItem -> rewardEarned = true);
        });
    }
}
