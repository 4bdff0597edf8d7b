/*
 * A lazily created singleton that lets other layers reach the YH login, payment and tracking SDK
 * through YHSDKAdapterInterface. Each async method wraps the SDK callback and converts the result
 * for the shared YHCallback: successes are serialized to JSON with Gson, and errors pass on a code
 * and message. queryOrder adds a short polling loop around the order query. The ad reporting
 * methods drop events until YHApp has started tracking.
 */
package com.pririzo.yhtracklib;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pririzo.AppActivity;
import com.pririzo.config.PaymentResult;
import com.pririzo.interfaces.YHSDKAdapterInterface;
import com.pririzo.interfaces.callback.YHCallback;
import com.pririzo.loginlib.callback.YHLoginCallback;
import com.pririzo.loginlib.response.YHLoginResponse;
import com.pririzo.paylib.YHPayment;
import com.pririzo.paylib.config.YHOrderQueryData;
import com.pririzo.paylib.config.YHPayResponse;
import com.pririzo.paylib.event.YHConsumeCallback;
import com.pririzo.paylib.event.YHHttpCallback;
import com.pririzo.paylib.event.YHOrderQueryCallback;
import com.pririzo.paylib.event.YHPayCallback;
import com.pririzo.tracklib.YHInstance;
import com.pririzo.util.RUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class YHSDKAdapter implements YHSDKAdapterInterface {
    private static final String TAG = "HG-YHSDKAdapter";

    private static YHSDKAdapter instance;

    private YHSDKAdapter() {
    }

    /**
     * The instance is created on first use, and synchronized makes concurrent first calls share
     * one instance.
     */
    public static synchronized YHSDKAdapter getInstance() {
        if (instance == null) {
            instance = new YHSDKAdapter();
        }
        return instance;
    }

    @Override
    public String GetAppId() {
        // Uses the same derivation as YHApp.appID: every "yh" in the yhtrackId meta value is
        // removed.
        return RUtil.getInstance().GetMetaString("yhtrackId").replace("yh", "");
    }

    @Override
    public String getChannel(Context context) {
        return YHInstance.getInstance().getChannel(context);
    }

    @Override
    public void loginByThird(Activity activity, String thirdPart, String accessToken, JsonObject extObj, YHCallback yhCallback) {
        YHInstance.getInstance().loginByThird(activity, thirdPart, accessToken, extObj, new YHLoginCallback() {
            @Override
            public void onError(Exception e) {
                Log.e(TAG, "yh loginByThird onError: ", e);
                // SDK exceptions carry no code, so every login failure is reported with -1.
                yhCallback.onError(-1, e.getMessage());
            }

            @Override
            public void onSuccess(YHLoginResponse yhLoginResponse) {
                Log.d(TAG, "yh loginByThird onSuccess: " + yhLoginResponse.getUserId());
                // The native side receives the token, app id and user id, with thirdPart in the
                // channel slot. The whole response then goes back as Gson JSON.
                AppActivity.appActivity().setChannelUserInfo(yhLoginResponse.getToken(), GetAppId(), yhLoginResponse.getUserId(), thirdPart,true);
                yhCallback.onSuccess(new Gson().toJson(yhLoginResponse));
            }
        });
    }

    @Override
    public void addPayment(String channel) {
        YHInstance.getInstance().addPayment(channel);
    }

    @Override
    public void pay(Activity activity, String productId, boolean isConsumable, String extra, YHCallback yhCallback) {
        YHInstance.getInstance().pay(activity, productId, isConsumable, extra, new YHPayCallback() {
            @Override
            public void onSuccess(YHPayResponse yhPayResponse) {
                // The full pay response is serialized. On error, only the code and message are
                // passed on, and the product, payload, channel and order id are dropped.
                yhCallback.onSuccess(new Gson().toJson(yhPayResponse));
            }

            @Override
            public void onError(int code, String msg, String productId, String payload, String channelId, String orderId) {
                yhCallback.onError(code, msg);
            }
        });
    }

    @Override
    public void pay(Activity activity, String channelId, String productId, boolean isConsumable, String extra, String uid, YHCallback yhCallback) {
        // Uses the same result mapping as the shorter overload, passing the channel id and uid
        // through to the SDK.
        YHInstance.getInstance().pay(activity, channelId, productId, isConsumable, extra, uid, new YHPayCallback() {
            @Override
            public void onSuccess(YHPayResponse yhPayResponse) {
                yhCallback.onSuccess(new Gson().toJson(yhPayResponse));
            }

            @Override
            public void onError(int code, String msg, String productId, String payload, String channelId, String orderId) {
                yhCallback.onError(code, msg);
            }
        });
    }

    @Override
    public void queryOrder(String orderId, YHCallback yhCallback) {
        // Polls immediately and then every 500 ms. The ticks at 0, 500 and 1000 ms query, and the
        // tick at 1500 ms (count 4) cancels and reports a timeout, so at most 3 queries are sent.
        // Callbacks here run off the main thread. Each call counts its own ticks and answers once,
        // though replies to earlier queries may still come in.
        AtomicBoolean answered = new AtomicBoolean();
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            private int payTaskCount = 0;

            @Override
            public void run() {
                payTaskCount++;
                if (payTaskCount > 3) {
                    timer.cancel();
                    if (!answered.getAndSet(true)) yhCallback.onError(-1, "订单查询超时");
                    return;
                }
                YHPayment.getInstance().query(orderId, "1", "0", new YHOrderQueryCallback() {
                    @Override
                    public void onSuccess(List<YHOrderQueryData> list) {
                        Log.d(TAG, "queryOrder: " + payTaskCount);
                        for (YHOrderQueryData orderData : list) {
                            // Orders with other ids are skipped. If none matches, the timer keeps
                            // running and the next tick queries again.
                            if (!orderData.getOrderId().equals(orderId)) continue;
                            timer.cancel();
                            // The timer is cancelled before the answered check, so a match stops
                            // polling even when a timeout or error has already answered.
                            if (answered.getAndSet(true)) break;
                            Map<String, String> data = new HashMap<>();
                            // Only the order id is returned, as a JSON object with a single
                            // orderId key.
                            data.put("orderId", orderData.getOrderId());
                            yhCallback.onSuccess(new Gson().toJson(data));
                            break;
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        Log.d(TAG, "onError: queryOrder " + msg);
                        // Any query error ends polling at once instead of waiting for the next
                        // tick.
                        timer.cancel();
                        if (!answered.getAndSet(true)) yhCallback.onError(code, msg);
                    }
                });
            }
        }, 0, 500);
    }

    @Override
    public void restoreQuery(YHCallback yhCallback) {
        // Unlike YHPay.RestoreBuy, the whole order list goes back as one Gson JSON string.
        YHPayment.getInstance().query("", "1", "0", new YHOrderQueryCallback() {
            @Override
            public void onSuccess(List<YHOrderQueryData> list) {
                yhCallback.onSuccess(new Gson().toJson(list));
            }

            @Override
            public void onError(int code, String msg) {
                yhCallback.onError(code, msg);
            }
        });
    }

    @Override
    public void verifyPayResult(Map<String, String> map, YHCallback yhCallback) {
        YHInstance.getInstance().verifyPayResult(map, new YHHttpCallback() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                yhCallback.onSuccess(jsonObject.toString());
            }

            @Override
            public void onError(int code, String msg) {
                yhCallback.onError(code, msg);
            }
        });

    }

    @Override
    public void consume(String orderId, YHCallback yhCallback) {
        YHInstance.getInstance().consume(orderId, new YHConsumeCallback() {
            @Override
            public void onSuccess() {
                // A successful consume carries no payload, so the callback receives null.
                yhCallback.onSuccess(null);
            }

            @Override
            public void onError(int code, String msg) {
                yhCallback.onError(code, msg);
            }
        });
    }

    //上报支付结果信息
    @Override
    public void onPayEvent(PaymentResult result) {


        YHInstance.getInstance().onPayEvent(
                result.success,
                result.isTest,
                result.productId,
                result.amount,
                result.channel,
                result.orderId
        );
    }


    @Override
    public void OnRewards(String adSource, HashMap<String, String> data) {
        // The event is silently ignored when YHApp.IsInit is false, meaning createSDK has not run
        // yet, or when the data map is null. Every On* method below uses the same guard.
        if (!YHApp.IsInit() || data == null) return;
        YHInstance.getInstance().onRewardAd(adSource, data);
    }

    @Override
    public void OnBanners(String adSource, HashMap<String, String> data) {
        if (!YHApp.IsInit() || data == null) return;
        YHInstance.getInstance().onBannerAd(adSource, data);
    }

    @Override
    public void OnInters(String adSource, HashMap<String, String> data) {
        if (!YHApp.IsInit() || data == null) return;
        YHInstance.getInstance().onInterAd(adSource, data);
    }

    @Override
    public void OnSplashs(String adSource, HashMap<String, String> data) {
        if (!YHApp.IsInit() || data == null) return;
        YHInstance.getInstance().onSplashAd(adSource, data);
    }

    @Override
    public void OnNatives(String adSource, HashMap<String, String> data) {
        if (!YHApp.IsInit() || data == null) return;
        YHInstance.getInstance().onNativeAd(adSource, data);
    }
}
