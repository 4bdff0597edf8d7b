/*
 * Singleton that fetches payment-channel configuration from the server, creates one PayInterface
 * per configured channel key by reflection, and routes purchases to them. init stores the
 * credentials and requests the config. On failure the request is retried with a doubling delay
 * capped at 60 seconds. On success, the main thread replaces the config and rebuilds
 * payInterfaces. Before a purchase reaches a channel, payQuery asks the server for an unconsumed
 * order of the same product and returns it as recovered. Otherwise the channel pays, and its
 * callback is wrapped so that polled results are confirmed by repeated order queries. consume,
 * query and verifyPayResult are JSON POSTs that carry the token header.
 */
package com.pririzo.paylib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pririzo.core.YHUtils;
import com.pririzo.core.device.Reflection;
import com.pririzo.core.logger.ILogger;
import com.pririzo.core.tools.HTTPTools;
import com.pririzo.core.tools.response.HttpDataResponse;
import com.pririzo.core.tools.response.Result;
import com.pririzo.core.util.ResUtils;
import com.pririzo.core.util.YHFactory;
import com.pririzo.paylib.config.PayConfigProductInfo;
import com.pririzo.paylib.config.PayConfigRequest;
import com.pririzo.paylib.config.PayConfigResponse;
import com.pririzo.paylib.config.PayItemInfo;
import com.pririzo.paylib.config.YHConsumeRequest;
import com.pririzo.paylib.config.YHConsumeResponse;
import com.pririzo.paylib.config.YHOrderQueryData;
import com.pririzo.paylib.config.YHOrderQueryRequest;
import com.pririzo.paylib.config.YHPayResponse;
import com.pririzo.paylib.event.PayInterface;
import com.pririzo.paylib.event.YHConsumeCallback;
import com.pririzo.paylib.event.YHHttpCallback;
import com.pririzo.paylib.event.YHOrderQueryCallback;
import com.pririzo.paylib.event.YHPayCallback;
import com.pririzo.paylib.view.PayDialog;
import com.pririzo.paylib.view.PayDialogConfig;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class YHPayment {

    static String TAG = "YH-YHPayment";

    private static final YHPayment INSTANCE = new YHPayment();

    protected String appId;

    protected String appKey;

    protected boolean debug;

    protected Context context;

    protected PayConfigResponse paymentConfig;

    /**
     * Delay in milliseconds before the next config retry; it starts at 1000 and scheduleReload
     * doubles it before each use, so the first retry waits 2 seconds.
     */
    private int retryDelay = 1 * 1000;

    /**
     * Maps config channel keys to implementation class names; it is read only inside loadPayments.
     */
    protected Map<String, String> classMap;

    /**
     * Poll attempt counter that all polled payments share; wrapCallback resets it to 0 each time a
     * polled success starts.
     */
    int queryCount = 0;

    /**
     * Forwards errors unchanged; a success flagged as poll is delayed until the server shows the
     * order or the attempts run out.
     */
    private YHPayCallback wrapCallback(final Activity activity, final YHPayCallback callback) {
        return new YHPayCallback() {
            @Override
            public void onError(int code, String message, String productId, String payload, String channelId, String orderId) {
                callback.onError(code, message, productId, payload, channelId, orderId);
            }

            @Override
            public void onSuccess(final YHPayResponse response) {
                if (response.isPoll()) {

                    Log.d(TAG, "doPayQueryTask: create");

                    queryCount = 0;
                    // Makes sure the caller's onSuccess fires at most once, even if query results
                    // arrive after the timer has been cancelled.
                    final AtomicBoolean pending = new AtomicBoolean(true);
                    final Timer timer = new Timer();
                    // poll the order list until the paid order shows up or the attempts run out
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Each tick hops to the UI thread, so the shared counter and the flag
                            // are touched from one thread.
                            activity.runOnUiThread(() -> {
                                pollQuery(timer, pending, callback, response);
                            });
                        }

                        private void pollQuery(Timer timer, AtomicBoolean pending, YHPayCallback callback, YHPayResponse response) {
                            // Counts 0 to 5 each send a query, giving six queries at 0 to 1500 ms;
                            // the tick at about 1800 ms (count 6) stops the timer and reports
                            // success even if the order was never found.
                            if (queryCount > 5) {
                                Log.d(TAG, "doPayQueryTask : do End");
                                timer.cancel();
                                if (pending.get()) {
                                    callback.onSuccess(response);
                                    pending.set(false);
                                }
                            } else {
                                // Uses the same single empty-id order filter that payQuery uses
                                // for recovery.
                                query("", "1", "0", new YHOrderQueryCallback() {
                                    @Override
                                    public void onSuccess(List<YHOrderQueryData> orderList) {
                                        for (YHOrderQueryData order : orderList) {
                                            // The first unconsumed order of the purchased product
                                            // ends polling; consumed orders of that product are
                                            // ignored.
                                            if (order.getProduct().getProductId().equals(response.getProductId())) {
                                                if (!order.isConsumed()) {
                                                    timer.cancel();
                                                    if (pending.get()) {
                                                        pending.set(false);
                                                        Log.d(TAG, "doPayQueryTask : onSuccess: " + order.toString());
                                                        callback.onSuccess(response);
                                                    }
                                                    return;
                                                }
                                            }
                                        }
                                        Log.d(TAG, "doPayQueryTask: do not found " + queryCount);
                                    }

                                    @Override
                                    public void onError(int errorCode, String message) {
                                        Log.d(TAG, "doPayQueryTask: do onError " + queryCount + " msg " + message);
                                    }
                                });
                            }

                            // Incremented on every tick, including the ending one, while query
                            // results arrive later and asynchronously.
                            queryCount++;
                        }
                    }, 0, 300);
                } else {
                    Log.d(TAG, "doPayQueryTask: skip");
                    callback.onSuccess(response);
                }
            }
        };
    }

    private String getConsumeUrl() {
        return String.format("%s%s", getBaseUrl(), "/api/game/v1/payment/order/acc_consume");
    }

    /**
     * The token header is omitted when no token is available, so the request goes out without it.
     */
    private Map<String, String> getAuthHeaders() {
        Map<String, String> headers = new HashMap<>();
        String token = Reflection.getToken();
        if (token != null) {
            headers.put("token", token);
        }
        return headers;
    }

    private String getPayConfigUrl() {
        return String.format("%s%s", getBaseUrl(), "/api/game/v1/payment/payConfig");
    }

    private String getQueryUrl() {
        return String.format("%s%s", getBaseUrl(), "/api/game/v1/payment/order/acc_query");
    }

    private String getVerifyUrl() {
        return String.format("%s%s", getBaseUrl(), "/api/game/v1/payment/verify/client_verify");
    }

    /**
     * Rebuilt by loadPayments; its order sets the numeric ids used by doPay, and entry 0 serves as
     * the product catalog for both pay overloads.
     */
    private List<PayInterface> payInterfaces = new ArrayList<>();

    private void reloadConfig() {
        Log.d(TAG, "reloadConfig " + retryDelay / 1000);
        YHPayment.getInstance().requestPayConfig();
    }

    private ILogger logger = YHFactory.getLogger();

    /**
     * Clears the list first, so a config with no payments leaves no channels and makes pay report
     * "not found payments".
     */
    private boolean loadPayments() {
        payInterfaces.clear();

        logger.debug(" pay load config " + paymentConfig.toString());
        if (paymentConfig.getPayments() == null) {
            logger.error("pay load error : config is error");
            return false;
        }

        JsonObject paymentList = paymentConfig.getPayments();
        // Ids start at 1 and advance only after a channel has been created and initialised. For
        // example, keys alipay, unknownKey, wechat give alipay id 1 and wechat id 2.
        int index = 1;
        // Channels are created in the order the keys appear in the config object.
        for (String key : paymentList.keySet()) {
            logger.debug("load payment  %s", key);
            String className = classMap.get(key);
            if (className == null) {
                logger.error("not found class %s", key);
                continue;
            }

            Class<?> clazz = YHUtils.loadClass(className);
            if (clazz == null) {
                logger.error("not found class {0}", className);
                continue;
            }

            try {
                // Each implementation class must have a public constructor that takes only the int
                // id; a class without one is logged and skipped.
                PayInterface payInterface = (PayInterface) clazz.getConstructor(int.class).newInstance(index);
                payInterfaces.add(payInterface);
                payInterface.init(context, paymentList.get(key), key, debug);
                index++;
            } catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public static YHPayment getInstance() {
        return INSTANCE;
    }

    /**
     * Built-in key-to-class table; addPayment can add more keys, but they matter only at the next
     * loadPayments.
     */
    private YHPayment() {
        classMap = new HashMap<>();

        classMap.put("ChannelIdGooglePlay", "com.pririzo.paylib.impl.GooglePayment");
        classMap.put("alipay", "com.pririzo.paynow.impl.AlipayPayment");
        classMap.put("ChannelIdWechat", "com.pririzo.paylib.impl.WebChatPayment");
        classMap.put("xd_alipay", "com.pririzo.paynow.impl.HDAlipayPayment");
        classMap.put("xd_wechat", "com.pririzo.paylib.impl.HDWebChatPayment");

        classMap.put("wechat", "com.pririzo.paynow.impl.WeChatPayment");

        classMap.put("paynow_alipay", "com.pririzo.paynow.now.PayNowAlipayPayment");
        classMap.put("paynow_wechat", "com.pririzo.paynow.now.PayWeChatPayment");
    }

    /**
     * Delays run 2, 4, 8, 16, 32 s, then stay at 60 s for every later failure.
     */
    private void scheduleReload() {
        retryDelay = retryDelay * 2;
        if (retryDelay > 60 * 1000) {
            retryDelay = 60 * 1000;
        }
        // Posted on the main looper; reloadConfig then repeats the whole request.
        new Handler(Looper.getMainLooper()).postDelayed(YHPayment.getInstance()::reloadConfig, retryDelay);
    }

    /**
     * Sends no auth headers, so it works before any login token exists.
     */
    private void requestPayConfig() {
        PayConfigRequest request = new PayConfigRequest(appId, appKey);
        HTTPTools.post(getPayConfigUrl(), new Gson().toJson(request), null, new HttpDataResponse<Result<PayConfigResponse>>() {
            @Override
            public void onError(Exception e) {
                Log.e(TAG, "Load Payment Error: " + e.getMessage());
                scheduleReload();
            }

            @Override
            public void onSuccess(Result<PayConfigResponse> result) {
                // A server-side failure is retried just like a transport error.
                if (!result.isSuccess()) {
                    Log.e(TAG, "Load Payment Error " + result.getMsg());
                    scheduleReload();
                } else {
                    // Swaps the config and rebuilds channels on the main thread, where the pay
                    // calls read payInterfaces.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        YHPayment.getInstance().paymentConfig = result.getData();
                        YHPayment.getInstance().loadPayments();
                    });
                }
            }
        });
    }

    public void addPayment(String channelId) {
        Log.d(TAG, "add payment: " + channelId);
        // Every added channel uses the same external implementation class, which tells them apart
        // by the key passed to init.
        classMap.put(channelId, "com.pririzo.paylib.impl.ExternalPayment");
    }

    public void consume(String orderId, YHConsumeCallback callback) {
        YHConsumeRequest request = new YHConsumeRequest(appId, orderId);
        HTTPTools.post(getConsumeUrl(), new Gson().toJson(request), getAuthHeaders(), new HttpDataResponse<Result<YHConsumeResponse>>() {
            @Override
            public void onError(Exception e) {
                // -9993 marks a transport failure, as opposed to a server error code.
                callback.onError(-9993, e.getMessage());
            }

            @Override
            public void onSuccess(Result<YHConsumeResponse> result) {
                if (result.isSuccess()) {
                    callback.onSuccess();
                } else {
                    callback.onError(result.getCode(), result.getMsg());
                }
            }
        });
    }

    /**
     * 支付
     *
     * @param paymentId  支付方式ID
     * @param activity   Activity对象
     * @param productId  商品ID
     * @param consumable 商品是否消耗品
     * @param extra      透传参数
     * @param payload    回调函数整个透传
     * @param callback   回调函数
     */
    public void doPay(int paymentId, Activity activity, String productId, boolean consumable, String extra, String payload, YHPayCallback callback) {
        // Matches the ids assigned in loadPayments, not list positions.
        for (PayInterface pay : payInterfaces) {
            if (pay.getId() == paymentId) {
                payQuery(pay, activity, productId, consumable, extra, payload, callback);
                return;
            }
        }
        // 10110 is the shared "not found" code used by every routing failure in this class.
        callback.onError(10110, "not found payment", productId, payload, null, null);
        logger.error("not found payment + %d", paymentId);
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getBaseUrl() {
        // The debug flag chooses which base URL every endpoint uses.
        return ResUtils.getBaseUrl(context, debug);
    }

    public Context getContext() {
        return context;
    }

    public List<PayItemInfo> getPayItemInfoList(Context context, int languageId, String fontName) {
        List<PayItemInfo> list = new ArrayList<>();
        // One entry per loaded channel, in channel order.
        for (PayInterface payInterface : payInterfaces) {
            list.add(payInterface.getPayItemInfo(context, languageId, fontName));
        }
        return list;
    }

    public void init(String appId, String appKey, Context context, boolean debug) {
        this.appId = appId;
        this.appKey = appKey;
        this.debug = debug;
        this.context = context;
        Log.d(TAG, "init: ");
        // Asynchronous; pay calls made before the config arrives find no channels.
        requestPayConfig();

        try {
            // Only checks whether that plugin class is present; if it is missing, the error is
            // logged and init continues.
            Class.forName("com.ipaynow.plugin.api.IpaynowPlugin");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "现在付ex: " + e.getMessage());
        }
    }

    public boolean isDebug() {
        return debug;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (PayInterface payment : payInterfaces) {
            // An exception from one channel is logged so the rest still receive the result.
            try {
                payment.onActivityResult(requestCode, resultCode, data);
            } catch (java.lang.Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void pay(Activity activity, String channelId, String productId, boolean consumable, String extra, String payload,
                    YHPayCallback callback) {
        if (payInterfaces == null || payInterfaces.size() == 0) {
            Log.e(TAG, "pay error not found payments");
            if (callback != null)
                callback.onError(10110, "not found payments", productId, payload, channelId, null);
            return;
        }

        // Product info comes from the first channel for every channel, so a product unknown to it
        // is rejected here.
        PayConfigProductInfo info = payInterfaces.get(0).getProductInfo(productId);
        if (info == null) {
            Log.e(TAG, "pay error not found product " + productId);
            if (callback != null)
                callback.onError(10110, "not found productInfo", productId, payload, channelId, null);
            return;
        }

        for (PayInterface pay : payInterfaces) {
            // Picks the first channel whose id equals channelId; channels with a null id are
            // skipped.
            if (pay.getChannelId() != null && pay.getChannelId().equals(channelId)) {
                payQuery(pay, activity, productId, consumable, extra, payload, callback);
                return;
            }
        }

        if (callback != null) {
            Log.e(TAG, "pay error not found channel " + channelId);
            callback.onError(10110, "not found channel", productId, payload, channelId, null);
        }
    }

    /**
     * 支付
     *
     * @param activity   Activity对象
     * @param productId  商品ID
     * @param consumable 商品是否消耗品
     * @param extra      透传参数
     * @param payload    回调函数整个透传
     * @param callback   回调函数
     */
    public void pay(Activity activity, String productId, boolean consumable, String extra, String payload,
                    YHPayCallback callback) {

        if (payInterfaces == null || payInterfaces.size() == 0) {
            Log.e(TAG, "pay error not found payments");
            if (callback != null)
                callback.onError(10110, "not found payments", productId, payload, null, null);
            return;
        }

        PayConfigProductInfo info = payInterfaces.get(0).getProductInfo(productId);
        if (info == null) {
            Log.e(TAG, "pay error not found product " + productId);
            if (callback != null)
                callback.onError(10110, "not found productInfo", productId, payload, null, null);
            return;
        }

        // With exactly one channel, the selection dialog is skipped.
        if (payInterfaces.size() == 1) {
            payQuery(payInterfaces.get(0), activity, productId, consumable, extra, payload, callback);
            return;
        }

        PayDialogConfig payDialogConfig = new PayDialogConfig();
        payDialogConfig.setProductId(productId);
        payDialogConfig.setPrice(info.getPrice());
        payDialogConfig.setConsumable(consumable);
        payDialogConfig.setExtra(extra);
        payDialogConfig.setPayload(payload);
        payDialogConfig.setName(info.getName());
        // The dialog always gets language id 1 here.
        payDialogConfig.setLanguageId(1);
        payDialogConfig.setCallback(callback);
        PayDialog.showSinglePayDialog(activity, payDialogConfig);
    }

    /**
     * Recovers an already-paid, unconsumed order of this product before starting a new charge,
     * which avoids paying twice for an undelivered purchase.
     */
    public void payQuery(PayInterface payInterface, Activity activity, String productId, boolean consumable, String extra, String payload,
                         YHPayCallback callback) {
        Log.d(TAG, "payQuery: query");

        query("", "1", "0", new YHOrderQueryCallback() {
            @Override
            public void onSuccess(List<YHOrderQueryData> orderList) {

                for (YHOrderQueryData order : orderList) {
                    if (order.getProduct().getProductId().equals(productId)) {
                        if (!order.isConsumed()) {
                            Log.d(TAG, "pay recover onSuccess: " + order.toString());
                            // The channel is suffixed "_recover" so callers can tell recovered
                            // results apart; the order is treated as consumable only when
                            // consumeType is exactly "CONSUMABLE".
                            YHPayResponse response = new YHPayResponse(order.getOrderId(), order.getChannel() + "_recover", order.getProduct().getProductId(), order.getProduct().getName(),
                                    order.getProduct().getPrice(), payload, order.getConsumeType().equals("CONSUMABLE"), false, false, null);

                            // Non-consumable recoveries carry no order id.
                            if (!response.isConsumable()) {
                                response.setOrderId(null);
                            }
                            callback.onSuccess(response);
                            return;
                        }
                    }
                }
                Log.d(TAG, "payQuery: pay");

                // Only reached when no unconsumed order of this product exists.
                payInterface.pay(activity, productId, consumable, extra, payload, wrapCallback(activity, callback));
            }

            @Override
            public void onError(int errorCode, String message) {
                // A failed recovery query aborts the purchase, and the channel is never called.
                callback.onError(errorCode, message, productId, payload, null, null);
            }
        });
    }

    /**
     * 获取订单
     *
     * @param orderId  订单ID
     * @param status   订单状态
     * @param consumed 是否已消耗
     * @param callback 回调函数
     */
    public void query(String orderId, String status, String consumed, YHOrderQueryCallback callback) {
        List<String> list = new ArrayList<>();
        // An empty id is still added, so the request always carries a one-element id list.
        list.add(orderId);
        query(list, status, consumed, callback);
    }

    /**
     * 查询订单
     *
     * @param orderIds 订单ID列表
     * @param status   订单状态
     * @param consumed 是否已消耗
     * @param callback 回调函数
     */
    public void query(List<String> orderIds, String status, String consumed, YHOrderQueryCallback callback) {
        YHOrderQueryRequest request = new YHOrderQueryRequest(appId, null, status, consumed, orderIds);
        HTTPTools.post(getQueryUrl(), new Gson().toJson(request), getAuthHeaders(), new HttpDataResponse<Result<List<YHOrderQueryData>>>() {

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                // -9992 marks a transport failure of the order query.
                callback.onError(-9992, e.getMessage());
            }

            @Override
            public void onSuccess(Result<List<YHOrderQueryData>> result) {
                if (result.isSuccess()) {
                    callback.onSuccess(result.getData());
                } else {
                    callback.onError(result.getCode(), result.getMsg());
                }
            }
        });
    }

    public void verifyPayResult(Map<String, String> map, YHHttpCallback httpCallback) {
        // Writes into the caller's map; an app_id the caller already set is kept.
        if (!map.containsKey("app_id"))
            map.put("app_id", appId);

        String json = new Gson().toJson(map);
        Log.d(TAG, "verify: " + json);
        HTTPTools.post(getVerifyUrl(), json, getAuthHeaders(), new HttpDataResponse<Result<JsonObject>>() {

            @Override
            public void onError(Exception e) {
                // Transport failures report -1, unlike the -999x codes used elsewhere.
                httpCallback.onError(-1, e.getMessage());
            }

            @Override
            public void onSuccess(Result<JsonObject> result) {
                if (result.isSuccess()) {
                    httpCallback.onSuccess(result.getData());
                } else {
                    httpCallback.onError(result.getCode(), result.getMsg());
                }
            }

        });
    }
}
