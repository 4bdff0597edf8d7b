/*
 * Robolectric tests that start the whole app through TestApp, wait for the game activity and drive
 * ads end to end. They cover the app-open splash, banner, interstitial and rewarded formats, the
 * messages each sends to Unity and the events the test server receives, plus the push-token
 * hand-off to Adjust. The helpers share the app field, which tearDown stops. splash and manager
 * replace AdmobApplication's AppOpenManager with one built for the given ad-unit ids, so each case
 * runs against a fresh manager.
 */
package com.pririzo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.adjust.sdk.Adjust;
import com.gamesunion.template.R;
import com.google.android.gms.ads.AdView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * The id-list cases put this id after failing ones and expect its ad to load.
     */
    private static final String GOOD = "ca-app-pub-3940256099942544/9257395921";
    private TestApp app;

    @After
    public void tearDown() {
        // app stays null when a test never called game(), as in the push-token test; TestApp's
        // shared state is reset then instead.
        if (app != null) {
            app.stop();
        } else {
            TestApp.reset();
        }
    }

    /**
     * The game on top. A cold test JVM starts the app slower than the 3 s launch window, so the
     * launch splash may end without its ad.
     */
    private AppActivity game() {
        app = TestApp.start();
        // Closes any dialog on top until AppActivity is the top activity.
        app.waitFor("the launch splash to go", () -> {
            if (app.host.topDialog() != null) {
                app.host.tap("Close");
            }
            return app.host.topActivity() instanceof AppActivity;
        });
        return app.activity();
    }

    /**
     * A new splash over the game, as AdmobApplication and AppActivity.Init make it; the manager
     * before it steps aside.
     */
    private long splash(String ids) {
        long start = manager(ids);
        app.activity().startActivity(new Intent(app.activity(), SplashActivity.class));
        // Waits until no started intent is left pending on the shadow application, so the splash
        // intent has been taken.
        app.waitFor("the splash to start", () -> shadowOf(app.host.app).peekNextStartedActivity() == null);
        return start;
    }

    private long manager(String ids) {
        // Detaches the old manager from the process lifecycle and the activity callbacks, so only
        // the new one reacts to foreground and activity changes.
        AppOpenManager old = AdmobApplication.appOpenManager;
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(old);
        app.host.app.unregisterActivityLifecycleCallbacks(old);
        // The time for the 3 s checks is taken just before the new manager is built.
        long start = System.currentTimeMillis();
        AdmobApplication.appOpenManager = new AppOpenManager((AdmobApplication) app.host.app, ids);
        return start;
    }

    private void waitForSplashToFinish() {
        app.waitFor("the splash to finish", () -> ActivityStackManager.getActivity(SplashActivity.class) == null);
    }

    private void waitForEvents(String... names) {
        app.waitFor("events " + List.of(names), () -> app.eventNames().containsAll(List.of(names)));
    }

    private String adFormat(String event) {
        // Scans under the list's own lock so the scan sees a consistent list while events arrive;
        // it returns the first matching event's format, or null.
        synchronized (app.server.events) {
            for (JsonObject e : app.server.events) {
                if (e.get("event").getAsString().equals(event)) {
                    return e.getAsJsonObject("params").get("adunit_format").getAsString();
                }
            }
        }
        return null;
    }

    private void closeAd() {
        app.host.tap("Close");
        // Lets the close callbacks run before the test goes on.
        app.host.pump(100);
    }

    @Test
    public void splashShowsTheAppOpenAdTracksItAndShowsItAgainAfterTheBackground() {
        game();
        splash(app.host.app.getString(R.string.admob_splash_id));
        app.waitFor("the app-open ad", () -> app.host.topDialog() != null);
        waitForEvents("on_splash", "splashShow");
        assertEquals("Splash", adFormat("on_splash"));
        closeAd();
        waitForSplashToFinish();
        assertNull(app.host.topDialog());
        // Once a fresh ad has loaded, going to the background and back shows the app-open ad
        // again.
        app.waitFor("the ad to reload", AdmobApplication.appOpenManager::isAdAvailable);

        app.host.background();
        app.host.foreground();
        assertNotNull(app.host.topDialog());
    }

    @Test
    public void splashTriesIdsInOrderAndFinishesWhenAllFailOrAfter3s() {
        game();
        // The first id fails, so the ad comes from the second.
        splash("bad-id," + GOOD);
        app.waitFor("the second id's ad", () -> app.host.topDialog() != null);
        closeAd();
        waitForSplashToFinish();

        // When every id fails, the splash finishes before the 3 s are up.
        long start = splash("bad-id,other-bad-id");
        waitForSplashToFinish();
        assertTrue(System.currentTimeMillis() - start < 3000);

        // With the list "null" no ad comes, and the splash waits out the full 3 s.
        start = splash("null");
        waitForSplashToFinish();
        assertTrue(System.currentTimeMillis() - start >= 3000);
        // a splash that comes after the 3 s are over finishes at once
        app.activity().startActivity(new Intent(app.activity(), SplashActivity.class));
        app.host.pump(300);
        assertNull(ActivityStackManager.getActivity(SplashActivity.class));
        assertNull(app.host.topDialog());

        // an ad that comes before the splash is on screen can't show: it is dropped and the
        // splash goes
        manager(GOOD);
        // create() alone never puts the splash on screen, so the ad that loads meanwhile has
        // nowhere to show.
        ActivityController<SplashActivity> early = Robolectric.buildActivity(SplashActivity.class).create();
        app.host.pump(100);
        assertTrue(early.get().isFinishing());
        // The early ad was dropped, not kept for later.
        assertFalse(AdmobApplication.appOpenManager.isAdAvailable());
        early.destroy();
    }

    @Test
    public void bannerInterstitialAndRewardedAnswerUnityAndAreTracked() {
        AppActivity game = game();
        game.ShowBanner(false, "home");
        app.host.pump(100);
        AdView banner = (AdView) app.host.find("Banner ad");
        banner.performClick();
        game.HideBanner();
        // HideBanner leaves the banner view in place but GONE.
        assertEquals(View.GONE, banner.getVisibility());
        waitForEvents("on_banner", "bannerShow", "bannerClick");

        assertTrue(game.IsInterstitialAdAvailableForTag("level"));
        game.ShowInterstitialAdForTag("level");
        app.host.tap("Interstitial ad");
        closeAd();
        assertEquals(List.of("level"), TestApp.unityMessages("callback_interstitialAdClosed"));
        waitForEvents("interADShow", "interADClick", "interADClose", "on_inter");
        assertEquals("Interstitial", adFormat("on_inter"));
        // Right after the close, another interstitial is available for the same tag.
        assertTrue("reloaded", game.IsInterstitialAdAvailableForTag("level"));

        assertTrue(game.IsIncentivizedAdAvailableForTag("coins"));
        game.ShowIncentivizedAdForTag("coins");
        app.host.tap("Rewarded ad");
        // Staying 5 s in the ad earns the reward, so closing now reports completion.
        TestApp.idleFor(Duration.ofSeconds(5));
        closeAd();
        assertEquals(List.of("coins"), TestApp.unityMessages("callback_incentivizedAdCompleted"));
        waitForEvents("rewardADShow", "rewardADClick", "rewardADClose", "on_reward");
        assertEquals("RewardedVideo", adFormat("on_reward"));
    }

    @Test
    public void adsAnswerAtOnceWithoutALoadedAdAndRewardOnlyAfter5s() {
        AppActivity game = game();
        // A loaded interstitial shows for "a"; while it is on screen none is available for "b".
        game.ShowInterstitialAdForTag("a");
        assertFalse(game.IsInterstitialAdAvailableForTag("b"));
        game.ShowInterstitialAdForTag("b");
        // Showing "b" without a loaded ad reports closed at once, before "a" is closed.
        assertEquals(List.of("b"), TestApp.unityMessages("callback_interstitialAdClosed"));
        closeAd();

        // "watched" shows the loaded rewarded ad; "c" then has none and fails at once.
        game.ShowIncentivizedAdForTag("watched");
        assertFalse(game.IsIncentivizedAdAvailableForTag("c"));
        game.ShowIncentivizedAdForTag("c");
        // 5 s in the ad before closing completes "watched".
        TestApp.idleFor(Duration.ofSeconds(5));
        closeAd();
        app.waitFor("the reload", () -> game.IsIncentivizedAdAvailableForTag("d"));
        game.ShowIncentivizedAdForTag("d");
        // Only 4 s in the ad, so "d" fails on close.
        TestApp.idleFor(Duration.ofSeconds(4));
        closeAd();
        assertEquals(List.of("c", "d"), TestApp.unityMessages("callback_incentivizedAdFailed"));
        assertEquals(List.of("watched"), TestApp.unityMessages("callback_incentivizedAdCompleted"));
    }

    @Test
    public void newPushTokenGoesToAdjust() {
        // The service is created and given a token directly; no messaging server is involved.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("push-token-1");
        assertEquals("push-token-1", Adjust.pushToken);
    }
}
