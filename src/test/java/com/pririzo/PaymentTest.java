/*
 * Exercises the payment SDK through the activity's Unity-facing methods and through YHSDKAdapter
 * directly, against the server's order map and pay config. Each test starts the app once via
 * start(), which also logs in, and may reload the pay config with a chosen set of channels.
 * Results are read as Unity callback messages or as strings collected by answers(). markPaid sets
 * an order's status on the server so restore, recover, query and poll paths see it paid, and
 * YHPayment's private fields are read and cleared by reflection through TestApp.
 */
package com.pririzo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pririzo.interfaces.callback.YHCallback;
import com.pririzo.paylib.YHPayment;
import com.pririzo.paylib.config.YHPayResponse;
import com.pririzo.paylib.event.YHPayCallback;
import com.pririzo.paylib.impl.ExternalPayment;
import com.pririzo.paylib.view.PayDialog;
import com.pririzo.tracklib.unity.YHUnity;
import com.pririzo.yhtracklib.YHSDKAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * Passed with the app id to YHUnity.init each time the config is reloaded.
     */
    private static final String KEY = "b7e3c1a9f2d84e60";
    private final YHSDKAdapter sdk = YHSDKAdapter.getInstance();
    /**
     * TestApp.reset freshens YHPayment's fields instead of nulling its instance, so this reference
     * stays the live object.
     */
    private final YHPayment payment = YHPayment.getInstance();
    private TestApp app;

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Starts the app and logs in (once), then loads the pay config again with these of its
     * channels, added before it loads.
     */
    private void start(String... channels) {
        // Only the first call starts the app and logs in through a third-party login; later calls
        // just reload the config.
        if (app == null) {
            app = TestApp.start();
            call(cb -> sdk.loginByThird(app.activity(), "google", "player1", null, cb));
        }
        // With no channels the config loaded at startup is kept as is.
        if (channels.length == 0) {
            return;
        }
        // Drops the server's other channels so the reloaded config holds just these.
        payConfig().getAsJsonObject("payments").keySet().removeIf(c -> !List.of(channels).contains(c));
        for (String channel : channels) {
            sdk.addPayment(channel);
        }
        // Clearing paymentConfig makes payConfigLoaded wait for the new load that init starts.
        TestApp.set(payment, "paymentConfig", null);
        YHUnity.init(app.activity(), TestApp.APP_ID, KEY, false);
        app.waitFor("pay config", TestApp::payConfigLoaded);
    }

    private JsonObject payConfig() {
        return app.server.settings.getAsJsonObject("apps").getAsJsonObject(TestApp.APP_ID).getAsJsonObject("pay_config");
    }

    /**
     * Returns the first answer only; any later one is ignored.
     */
    private String call(Consumer<YHCallback> request) {
        List<String> out = answers(request);
        app.waitFor("an answer", () -> !out.isEmpty());
        return out.get(0);
    }

    /** What the request answers, as it comes. */
    private List<String> answers(Consumer<YHCallback> request) {
        // A Vector, since the callback may run on another thread while the test polls the list.
        List<String> out = new Vector<>();
        request.accept(new YHCallback() {
            public void onSuccess(String data) {
                out.add("ok " + data);
            }

            public void onError(int code, String msg) {
                out.add(code + " " + msg);
            }
        });
        return out;
    }

    private String unity(String method) {
        // Returns the latest message for the method, so a second callback of the same kind in one
        // test is the one read.
        app.waitFor(method, () -> !TestApp.unityMessages(method).isEmpty());
        List<String> found = TestApp.unityMessages(method);
        return found.get(found.size() - 1);
    }

    private ListView payList() {
        // The dialog appears and fills its list asynchronously, so both are waited for.
        app.waitFor("the pay dialog's rows", () -> payDialog() != null
                && ((ListView) payDialog().findViewById(id("pay_items"))).getAdapter() != null);
        return payDialog().findViewById(id("pay_items"));
    }

    private static PayDialog payDialog() {
        // Read from the dialog class's static instance field; null when no dialog is open, as the
        // tests assert after one closes.
        return (PayDialog) TestApp.getStatic(PayDialog.class.getName(), "instance");
    }

    private int id(String name) {
        return app.activity().getResources().getIdentifier(name, "id", app.activity().getPackageName());
    }

    private void markPaid(String orderId) {
        // Sets the server-side order's status to "1", which the restore, recover and query paths
        // below then treat as paid.
        app.server.orders.get(orderId).addProperty("status", "1");
    }

    @Test
    public void requestBuyWithThreeChannelsPicksOneInThePayDialogThenRestoreAndConsumeAnswerUnity() {
        start();
        // yh_card copies wechat's config so the server offers a third channel.
        JsonObject payments = payConfig().getAsJsonObject("payments");
        payments.add("yh_card", payments.get("yh_wechat").deepCopy());
        start("yh_wechat", "yh_alipay", "yh_card");
        app.activity().RequestBuy("gem_60");
        ListView list = payList();
        ListAdapter rows = list.getAdapter();
        // Rows are built straight from the adapter; row 1 is the second channel.
        View row = rows.getView(1, null, list);
        TextView name = row.findViewById(id("pay_item_name"));
        assertEquals("yh_alipay", name.getText().toString());
        // The font is checked through the typeface's shadow font description.
        assertTrue(String.valueOf(shadowOf(name.getTypeface()).getFontDescription().getFamilyName()).contains("siyuanA"));
        // the third channel's row has a layout of its own: the list recycles a row only within
        // its view type
        View third = rows.getView(2, rows.getItemViewType(2) == rows.getItemViewType(1) ? row : null, list);
        // The third row shows a fixed label instead of the channel id yh_card.
        assertEquals("其他支付方式", ((TextView) third.findViewById(id("pay_item_name"))).getText().toString());
        // Tapping the first row orders through wechat, and Unity gets the order id.
        app.host.tap("pay_items", 0);
        String orderId = unity("callback_completeTransaction");
        assertEquals("yh_wechat", app.server.orders.get(orderId).get("channel_id").getAsString());

        markPaid(orderId);
        app.activity().RestoreBuy();
        unity("callback_restoreFinished");
        assertEquals("{\"productId\":\"gem_60\",\"orderId\":\"" + orderId + "\",\"consumable\":true}",
                unity("callback_restoredTransaction"));
        app.activity().Consume(orderId);
        unity("callback_completeConsumption");
        assertTrue(app.server.orders.get(orderId).get("consumed").getAsBoolean());
    }

    @Test
    public void oneChannelOrdersAtOnceAndAPaidUnconsumedOrderIsRecoveredInsteadOfANewOne() {
        start("yh_wechat");
        // With one channel the order is placed without the pay dialog.
        app.activity().RequestBuy("gem_60");
        String orderId = unity("callback_completeTransaction");
        assertNull(payDialog());

        markPaid(orderId);
        // A second pay for the product finds the paid unconsumed order and returns it under the
        // recover channel name, creating no new order.
        String recovered = call(cb -> sdk.pay(app.activity(), "gem_60", true, "", cb));
        assertTrue(recovered, recovered.contains("\"orderId\":\"" + orderId + "\",\"channel\":\"yh_wechat_recover\""));
        assertEquals(1, app.server.orders.size());
        // a recovered order that is not consumable carries no order id
        app.server.orders.get(orderId).addProperty("consume_type", "NON_CONSUMABLE");
        assertFalse(call(cb -> sdk.pay(app.activity(), "gem_60", false, "", cb)).contains("orderId"));
    }

    @Test
    public void cancelAndATapOutsideThePayDialogFailTheTransactionAndTrackPurchaseFailed() {
        start("yh_wechat", "yh_alipay");
        app.activity().RequestBuy("gem_60");
        payList();
        app.host.tap("pay_cancel");
        assertEquals("Cancel the payment", unity("callback_failedTransaction"));
        app.waitFor("the dialog to close", () -> payDialog() == null);

        app.activity().RequestBuy("gem_300");
        payList();
        View base = payDialog().findViewById(id("pay_ui_base"));
        long now = SystemClock.uptimeMillis();
        // A down and an up at (1,1) on the dialog's base view tap outside the panel, which fails
        // the second transaction like cancel.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            base.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
        }
        app.waitFor("a second failure", () -> TestApp.unityMessages("callback_failedTransaction").size() == 2);
        app.waitFor("purchase_failed twice",
                () -> app.eventNames().stream().filter("purchase_failed"::equals).count() == 2);
        // Neither attempt created a server order.
        assertTrue(app.server.orders.isEmpty());
    }

    @Test
    public void withoutChannelsOrWithAnUnknownChannelOrProductPayFailsWith10110OrTheServersCode() {
        start();
        // the config's channels were not added before it loaded
        assertEquals("10110 not found payments", call(cb -> sdk.pay(app.activity(), "gem_60", true, "", cb)));

        start("yh_wechat", "yh_alipay");
        // The seven-argument pay names a channel; an unknown channel or product fails locally with
        // 10110 and its own message.
        assertEquals("10110 not found channel", call(cb -> sdk.pay(app.activity(), "yh_nope", "gem_60", true, "", "", cb)));
        assertEquals("10110 not found productInfo", call(cb -> sdk.pay(app.activity(), "yh_wechat", "nope", true, "", "", cb)));
        app.activity().RequestBuy("nope");
        // Through Unity the same failure carries the message without the code.
        assertEquals("not found productInfo", unity("callback_failedTransaction"));
        // a product the server no longer sells: no order, the server's code and message
        payConfig().getAsJsonObject("payments").getAsJsonObject("yh_wechat").getAsJsonObject("products").remove("gem_300");
        // The local config still lists gem_300, so the order request reaches the server, which
        // answers 20001.
        assertEquals("20001 unknown product gem_300", call(cb -> sdk.pay(app.activity(), "yh_wechat", "gem_300", true, "", "", cb)));
    }

    @Test
    public void sdkAdapterPaysByChannelQueriesVerifiesAndConsumes() throws InterruptedException {
        start("yh_wechat", "yh_alipay");
        // extra and payload null: both sides sign them as "null"
        String paid = call(cb -> sdk.pay(app.activity(), "yh_alipay", "gem_300", false, null, null, cb));
        assertTrue(paid, paid.contains("\"channel\":\"yh_alipay\",\"productId\":\"gem_300\""));
        // The pay created the only order on the server.
        String orderId = app.server.orders.keySet().iterator().next();
        Map<String, String> verify = new HashMap<>(Map.of("order_id", orderId));

        // Unpaid, the query times out with -1 and verification fails.
        assertEquals("-1 订单查询超时", call(cb -> sdk.queryOrder(orderId, cb)));
        assertFalse(call(cb -> sdk.verifyPayResult(verify, cb)).startsWith("ok"));
        markPaid(orderId);
        // replies slower than the polls: the query answers once all the same
        List<String> answers = answers(cb -> sdk.queryOrder(orderId, cb));
        // The sleep blocks the test thread for 2 s, then 500 ms of pumping lets queued replies
        // land; the list still holds only the one timeout answer.
        Thread.sleep(2000);
        app.host.pump(500);
        assertEquals(List.of("-1 订单查询超时"), answers);
        // A fresh query now answers with the order id.
        assertEquals("ok {\"orderId\":\"" + orderId + "\"}", call(cb -> sdk.queryOrder(orderId, cb)));
        assertTrue(call(cb -> sdk.restoreQuery(cb)).contains(orderId));
        assertTrue(call(cb -> sdk.verifyPayResult(verify, cb)).startsWith("ok"));
        // Consume answers with a null payload.
        assertEquals("ok null", call(cb -> sdk.consume(orderId, cb)));
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp-xlarge-land-mdpi")
    public void onATabletThePayPanelScalesWithTheScreensEdge() {
        start("yh_wechat", "yh_alipay");
        app.activity().RequestBuy("gem_60");
        // Once the list is filled the panel's height is 750 scaled by 1024 / 1334 ≈ 575.7, rounded
        // to 576, at mdpi where a dp is a pixel.
        payList();
        // 750 at an edge of 1334
        assertEquals(576, payDialog().findViewById(id("pay_ui")).getLayoutParams().height);
    }

    @Test
    public void aFailedPayConfigIsAskedForAgainAfterADoublingDelay() {
        app = TestApp.start();
        // Without pay_config in the app's settings every fetch fails until it is added back.
        JsonElement config = app.server.settings.getAsJsonObject("apps").getAsJsonObject(TestApp.APP_ID).remove("pay_config");
        TestApp.set(payment, "paymentConfig", null);
        YHUnity.init(app.activity(), TestApp.APP_ID, KEY, false);
        // The first failed fetch sets the next delay to 2000 ms; idling the main looper 2 s runs
        // that retry, which fails again and doubles it to 4000.
        app.waitFor("a first retry", () -> (int) TestApp.get(payment, "retryDelay") == 2000);
        TestApp.idleFor(Duration.ofSeconds(2));
        app.waitFor("a second retry", () -> (int) TestApp.get(payment, "retryDelay") == 4000);
        // With the config back, idling 4 s runs the next retry, which loads it.
        app.server.settings.getAsJsonObject("apps").getAsJsonObject(TestApp.APP_ID).add("pay_config", config);
        TestApp.idleFor(Duration.ofSeconds(4));
        app.waitFor("the pay config", TestApp::payConfigLoaded);
    }

    @Test
    public void aPayAnsweredWithPollPollsPaidOrdersUntilOneShowsOrTheAttemptsRunOut() {
        start("yh_wechat");
        app.activity().RequestBuy("gem_60");
        String orderId = unity("callback_completeTransaction");
        boolean[] payNow = {false};
        // Answers every pay at once with a "poll" response; when payNow is set it first marks the
        // real order paid, so polling can find a paid order.
        ExternalPayment polled = new ExternalPayment(9) {
            @Override
            public void pay(Activity a, String productId, boolean c, String e, String payload, YHPayCallback callback) {
                if (payNow[0]) {
                    markPaid(orderId);
                }
                callback.onSuccess(new YHPayResponse("poll", "poll", productId, null, null, payload, true, false, true, null));
            }
        };
        // Unpaid, the polling runs out after seven queries; paid before the first answer, fewer
        // than three find it. Either way the callback gets "poll" once.
        for (boolean paid : new boolean[]{false, true}) {
            payNow[0] = paid;
            List<String> out = new Vector<>();
            payment.payQuery(polled, app.activity(), "gem_60", true, "", "", new YHPayCallback() {
                public void onSuccess(YHPayResponse response) {
                    out.add(response.getOrderId());
                }

                public void onError(int code, String msg, String p, String e, String pl, String ch) {
                    out.add(msg);
                }
            });
            app.waitFor("the poll's answer", () -> !out.isEmpty());
            assertEquals(List.of("poll"), out);
            int queries = (int) TestApp.get(payment, "queryCount");
            assertTrue("queries: " + queries, paid ? queries < 3 : queries == 7);
        }
    }
}
