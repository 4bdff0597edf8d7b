/*
 * Robolectric tests that start the game through TestApp and its local server, drive the activity
 * and the SDK entry points, and check what reaches the server as events or comes back to the game.
 * Each test gets a fresh TestApp in setUp that tearDown stops, so only what static singletons keep
 * can carry between tests. The helpers event, params and count read the server's list of received
 * events. event and params wait until the named event has arrived, while count reads the list as
 * it stands at that moment.
 */
package com.pririzo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pririzo.config.PaymentResult;
import com.pririzo.core.SdkManager;
import com.pririzo.core.YHUtils;
import com.pririzo.core.tools.HTTPTools;
import com.pririzo.core.tools.response.HttpDataResponse;
import com.pririzo.core.tools.response.Result;
import com.pririzo.core.util.ResUtils;
import com.pririzo.interfaces.callback.YHCallback;
import com.pririzo.loginlib.YHLogin;
import com.pririzo.oaid.CoreTrack;
import com.pririzo.tracklib.YHHeart;
import com.pririzo.tracklib.external.RangersAppLogAdpter;
import com.pririzo.tracklib.unity.YHUnity;
import com.pririzo.util.UserData;
import com.pririzo.yhtracklib.YHSDKAdapter;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    private TestApp app;
    private AppActivity a;

    @Before
    public void setUp() {
        app = TestApp.start();
        a = app.activity();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** The first event of that name the server got, once it is there. */
    private JsonObject event(String name) {
        // Waits first so that indexOf below finds the name rather than giving -1. The index found
        // in eventNames is then used on server.events, which relies on the two lists being in
        // step.
        app.waitFor(name, () -> app.eventNames().contains(name));
        return app.server.events.get(app.eventNames().indexOf(name));
    }

    private String params(String name) {
        return event(name).get("params").toString();
    }

    /**
     * Does not wait: it counts only the events received so far, so callers that expect more must
     * wait or pump first.
     */
    private int count(String name) {
        return Collections.frequency(app.eventNames(), name);
    }

    @Test
    public void appStartHandsTheGameItsServerUrlsAndPostsTheSdkEventsUnderOneTrackId() {
        // The game is handed URLs that point at the local test server on port 18321.
        assertEquals("http://127.0.0.1:18321/game/", a.gameKeyValues.get("game_server_url"));
        assertEquals("http://127.0.0.1:18321/cloud/", a.gameKeyValues.get("game_cloud_url"));
        assertEquals("google", UserData.getLocalData("app_channel", ""));
        // The track id of app_init is the reference: each of the three startup events must carry
        // it and app 1001.
        String trackId = event("app_init").get("track_id").getAsString();
        for (String name : List.of("app_init", "app_open", "heartbeat")) {
            assertEquals(trackId, event(name).get("track_id").getAsString());
            assertEquals("1001", event(name).get("app").getAsString());
        }
        // The Rangers adapter's appId must still be null after startup.
        assertNull(TestApp.get(RangersAppLogAdpter.getInstance(), "appId"));
    }

    @Test
    public void unityTrackInItsThreeFormsReachesTheServerButNotBeforeTheSdkRuns() {
        // Turns YHApp's static isRunning flag off for the first Track only. The event named early
        // is checked last, after t1 to t3 have arrived, so it would already be there if it had
        // been sent.
        TestApp.setStatic("com.pririzo.yhtracklib.YHApp", "isRunning", false);
        a.Track("early");
        TestApp.setStatic("com.pririzo.yhtracklib.YHApp", "isRunning", true);
        a.Track("t1");
        a.Track("t2", "{\"k\":1}");
        a.Track("t3", new HashMap<>(Map.of("lv", "3")));
        assertEquals("{\"eventId\":\"t1\"}", params("t1"));
        // The string form is sent unparsed under param, so its quotes arrive escaped, while the
        // map form puts each entry beside eventId.
        assertEquals("{\"eventId\":\"t2\",\"param\":\"{\\\"k\\\":1}\"}", params("t2"));
        assertEquals("{\"eventId\":\"t3\",\"lv\":\"3\"}", params("t3"));
        assertFalse(app.eventNames().contains("early"));
    }

    @Test
    public void gameHelpersAnswerAndBackAsksToQuit() {
        assertEquals("yh1001", a.GetMetaString("yhtrackId"));
        assertEquals("google_max", a.GetTag());
        assertEquals("google", a.GetChannel());
        // Sets ANDROID_ID before GetUDID so the expected id depends only on this test input.
        Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
        assertEquals("900150983cd24fb0d6963f7d28e17f72", a.GetUDID());
        a.SetClipBoardStr("code 42");
        assertEquals("code 42", a.GetClipBoardStr());
        // Product ids come joined by the #%# separator and are split, in order, into mIabSkus.
        a.SyncNetIapProducts("gem_60#%#vip_month");
        assertEquals(List.of("gem_60", "vip_month"), a.mIabSkus);

        a.RateByUrl();
        a.Share("file:///shot.png");
        a.SendEmail("Help", "help@example.com", "text");
        // Robolectric hands back started activities newest first: the email chooser, then the
        // share chooser, then the rate intent, the reverse of the calls. Each chooser holds the
        // real intent in EXTRA_INTENT.
        ShadowApplication started = shadowOf(app.host.app);
        Intent mail = started.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("help@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Intent share = started.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("file:///shot.png", share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // Rating opens a market URL for the package directly, with no chooser around it.
        assertEquals("market://details?id=com.galdavio.carfight.an", started.getNextStartedActivity().getDataString());

        // Back opens a confirmation, and tapping its 确定 button finishes the activity. Finishing is
        // not immediate, hence the wait.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.host.tap("确定");
        app.waitFor("the game to quit", a::isFinishing);
    }

    @Test
    public void yhUnityInitsGivesTheChannelAndTracksJsonParametersEvenWhenBad() {
        YHUnity.init(a, "1001", "b7e3c1a9f2d84e60", false);
        // A second init sends a second app_open, so waiting for two of them shows init ran before
        // the events below.
        app.waitFor("a second app_open", () -> count("app_open") == 2);
        assertEquals("google", YHUnity.getChannel(a));
        YHUnity.trackEvent("u1", "{\"a\":\"b\",\"n\":2}");
        // Malformed JSON is not an error: the event is still sent, with empty params.
        YHUnity.trackEvent("u2", "{bad");
        assertEquals("{\"a\":\"b\",\"n\":2}", params("u1"));
        assertEquals("{}", params("u2"));
    }

    @Test
    public void realNameVerifyRetriesEvery30SecondsUntilASilentLoginSucceeds() {
        // With the server down, the silent login fails and writes one log line under YH-Unity. The
        // server then comes back, but no login happens within the 500 ms pumped, so there is still
        // no token.
        app.server.stop();
        YHUnity.realNameVerify(a);
        app.waitFor("the failed login", () -> ShadowLog.getLogsForTag("YH-Unity").size() == 1);
        app.server.start();
        app.host.pump(500);
        assertNull(YHLogin.getInstance().getToken());

        // Advancing the clock 30 s fires the retry, which logs in and sends enter_login and
        // enter_realname. A further 30 s brings no second enter_login once a token exists.
        TestApp.idleFor(Duration.ofSeconds(30));
        event("enter_login");
        event("enter_realname");
        assertTrue(YHLogin.getInstance().getToken() != null);
        TestApp.idleFor(Duration.ofSeconds(30));
        app.host.pump(500);
        assertEquals(1, count("enter_login"));
    }

    @Test
    public void yhSdkAdapterGivesAppIdAndChannelLogsInByThirdPartyAndTracksPurchases() {
        YHSDKAdapter sdk = YHSDKAdapter.getInstance();
        assertEquals("1001", sdk.GetAppId());
        assertEquals("google", sdk.getChannel(a));
        // A one-element array lets the anonymous callback write back. Either callback fills it,
        // which ends the wait.
        String[] got = new String[1];
        sdk.loginByThird(a, "wx", "open-1", new JsonObject(), new YHCallback() {
            @Override
            public void onSuccess(String data) {
                got[0] = data;
            }

            @Override
            public void onError(int code, String msg) {
                got[0] = code + msg;
            }
        });
        app.waitFor("the third-party login", () -> got[0] != null);
        String uid = JsonParser.parseString(got[0]).getAsJsonObject().get("account_id").getAsString();
        // The login also sends Unity a callback_channelUserInfo message. Its uid, channel, app id
        // and token must match the login answer and the token YHLogin now holds.
        JsonObject info = JsonParser.parseString(TestApp.unityMessages("callback_channelUserInfo").get(0)).getAsJsonObject();
        assertEquals(List.of(uid, "wx", "1001", YHLogin.getInstance().getToken()), List.of(info.get("uid").getAsString(),
                info.get("channel").getAsString(), info.get("app_id").getAsString(), info.get("token").getAsString()));

        PaymentResult paid = new PaymentResult();
        paid.success = true;
        paid.productId = "gem_60";
        paid.amount = "6";
        paid.channel = "yh_wechat";
        paid.orderId = "7";
        // A successful payment becomes a purchase event with currency rmb, content_num 1 and
        // is_test no. The amount and order id pass through as strings.
        sdk.onPayEvent(paid);
        assertEquals("{\"is_success\":\"yes\",\"content_id\":\"gem_60\",\"currency\":\"rmb\",\"currency_amount\":\"6\","
                + "\"content_num\":1,\"is_test\":\"no\",\"payment_channel\":\"yh_wechat\",\"order_no\":\"7\"}", params("purchase"));
    }

    @Test
    public void heartbeatKeepsTheServerIntervalStopsOnStopAndRestartsOnStart() {
        // Once startup beats have settled, 2 more seconds add no beat, since the server's interval
        // is 20 s.
        app.host.pump(1500);
        int beats = count("heartbeat");
        app.host.pump(2000);
        assertEquals("20 s apart", beats, count("heartbeat"));

        // Sets the server's interval to 1 s and asks for it again, after which at least three more
        // beats must come.
        app.server.settings.getAsJsonObject("apps").getAsJsonObject("1001").addProperty("heartbeat_interval", 1);
        YHHeart.getInstance().getInterval();
        app.waitFor("a beat each second", () -> count("heartbeat") >= beats + 3);
        // In the background no beat is sent for 2.5 s; back in the foreground, beats resume.
        app.host.background();
        int stopped = count("heartbeat");
        app.host.pump(2500);
        assertEquals(stopped, count("heartbeat"));
        app.host.foreground();
        app.waitFor("beats again", () -> count("heartbeat") >= stopped + 2);
    }

    @Test
    public void deviceInformationIsTheDeviceJson() throws Exception {
        // Takes the first CoreTrack service registered with the app manager; its device
        // information is a JSON string.
        CoreTrack core = SdkManager.getInstance().getAppManager().getServices(CoreTrack.class).get(0);
        JSONObject info = new JSONObject(core.GetDeviceInformation());
        assertEquals("com.galdavio.carfight.an", info.getString("package_name"));
        assertEquals("1.0.2", info.getString("app_version"));
        assertEquals("android", info.getString("os_name"));
        assertEquals("phone", info.getString("device_type"));
    }

    /**
     * Posts a fixed body and waits for either answer. It returns the data of a success as a
     * string, or the message of the error.
     */
    private String post(String url) {
        String[] got = new String[1];
        HTTPTools.post(url, "{\"app\":\"1001\"}", null, new HttpDataResponse<Result<JsonObject>>() {
            @Override
            public void onSuccess(Result<JsonObject> result) {
                got[0] = result.getData().toString();
            }

            @Override
            public void onError(Exception e) {
                got[0] = e.getMessage();
            }
        });
        app.waitFor(url, () -> got[0] != null);
        return got[0];
    }

    @Test
    public void helperRules() throws Exception {
        // 13912345678 passes, but the same number with +86 in front, or one starting 129, fails.
        assertTrue(YHUtils.isMobilePhoneNumber("13912345678"));
        assertFalse(YHUtils.isMobilePhoneNumber("+8613912345678"));
        assertFalse(YHUtils.isMobilePhoneNumber("12912345678"));
        assertEquals("{\"channel\": \"google\", \"sub_channel\": \"max\"}\n", YHUtils.getFromAssets(a, "yh_tag.json"));
        // A missing asset gives an empty string rather than an error.
        assertEquals("", YHUtils.getFromAssets(a, "none.txt"));
        File page = File.createTempFile("page", ".html");
        Files.writeString(page.toPath(), "<html><head><title>T</title></head>\n<body><p>a&nbsp;b</p></body></html>\n");
        // getHTML reads the page at the URL and drops its tags and the title text. &nbsp; vanishes
        // entirely so a and b join, and the newlines remain.
        assertEquals("\nab\n\n\n", YHUtils.getHTML(page.toURI().toString()));
        // stripHTML drops the head and its text and keeps the body's text, matching the BODY tag
        // in capitals and with attributes.
        assertEquals("x\n", YHUtils.stripHTML("<html><head>h</head><BODY class=\"c\">x</BODY>"));
        assertSame(AppActivity.class, YHUtils.loadClass("com.pririzo.AppActivity"));
        // An unknown class name gives null rather than an exception.
        assertNull(YHUtils.loadClass("com.pririzo.None"));

        assertEquals("{\"interval\":20}", post(ResUtils.getBaseUrl(a, false) + "/api/game/v1/heartbeat/getinterval"));
        // A second server on a free port answers every request with 503 and no body, and the
        // reason phrase becomes the error message. Once it is stopped, the connection fails and
        // the SDK's own fixed message comes back instead.
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        down.createContext("/", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        down.start();
        String url = "http://127.0.0.1:" + down.getAddress().getPort() + "/";
        assertEquals("Service Unavailable", post(url));
        down.stop(0);
        assertEquals("连接失败，请检查网络!", post(url));
    }
}
