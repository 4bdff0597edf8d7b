/*
 * Declares the entry points other modules call on the YH SDK: reading the app id and channel,
 * third-party login, payment and forwarding ad data per format. Payment covers adding a channel,
 * paying with or without an explicit channel and uid, and querying, restoring, verifying and
 * consuming orders. Methods that take a YHCallback report through it, as onSuccess with a data
 * string or onError with a code and message.
 */
package com.pririzo.interfaces;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonObject;
import com.pririzo.config.PaymentResult;
import com.pririzo.interfaces.callback.YHCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * What other modules may ask of the YH SDK.
 */
public interface YHSDKAdapterInterface {
    String GetAppId();

    String getChannel(Context context);

    void loginByThird(Activity activity, String thirdPart, String accessToken, JsonObject extObj, YHCallback yhCallback);

    void addPayment(String channel);

    void pay(Activity activity, String productId, boolean isConsumable, String extra, YHCallback yhCallback);

    /**
     * This overload also names the payment channel and the user id.
     */
    void pay(Activity activity, String channelId, String productId, boolean isConsumable, String extra, String uid, YHCallback yhCallback);

    void queryOrder(String orderId, YHCallback yhCallback);

    void restoreQuery(YHCallback yhCallback);

    void verifyPayResult(Map<String, String> map, YHCallback yhCallback);

    void consume(String orderId, YHCallback yhCallback);

    void onPayEvent(PaymentResult result);

    void OnRewards(String adSource, HashMap<String, String> data);

    void OnBanners(String adSource, HashMap<String, String> data);

    void OnInters(String adSource, HashMap<String, String> data);

    void OnSplashs(String adSource, HashMap<String, String> data);

    void OnNatives(String adSource, HashMap<String, String> data);
}
