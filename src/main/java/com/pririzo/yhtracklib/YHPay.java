/*
 * Connects the BasePayment callbacks to the YH payment SDK. RequestBuy starts a purchase, Consume
 * finishes an order, and RestoreBuy reports outstanding orders. Each reports back through the
 * matching BasePayment completion or failure callback.
 */
package com.pririzo.yhtracklib;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.pririzo.baseservice.BasePayment;
import com.pririzo.paylib.YHPayment;
import com.pririzo.paylib.config.YHOrderQueryData;
import com.pririzo.paylib.config.YHPayResponse;
import com.pririzo.paylib.event.YHConsumeCallback;
import com.pririzo.paylib.event.YHOrderQueryCallback;
import com.pririzo.paylib.event.YHPayCallback;
import com.pririzo.tracklib.YHInstance;

import java.util.List;

public class YHPay extends BasePayment {
    private static final String TAG = "HG-YHPay";
    private Activity activity;

    @Override
    public void onCreate(Activity thisActivity, Bundle savedInstanceState) {
        super.onCreate(thisActivity, savedInstanceState);
        activity = thisActivity;
        Log.d(TAG, "onCreate: ");
    }

    @Override
    public void RequestBuy(Activity activity, String productID, String productName, String productPrice, boolean isConsumable) {
        // The passthrough field is always the literal "test". Only the order id from a success, or
        // the message from an error, reaches the base class; the error code is only logged.
        Log.d(TAG, "RequestBuy2: " + productID + "," + isConsumable);
        //商品id，是否是消耗品，透传字段
        YHInstance.getInstance().pay(activity, productID, isConsumable, "test", new YHPayCallback() {
            @Override
            public void onSuccess(YHPayResponse yhPayResponse) {
                Log.d(TAG, "pay success " + yhPayResponse.getOrderId() + " channel " + yhPayResponse.getChannel());
                onCompleteTransaction(yhPayResponse.getOrderId(), null);
            }

            @Override
            public void onError(int code, String msg, String productId, String payload, String channel, String orderId) {
                Log.d(TAG, "pay error code: " + code + " msg: " + msg);
                onFailedTransaction(msg, null);
            }
        });
    }

    @Override
    public void Consume(String orderId) {
        //消耗商品
        Log.d(TAG, "Consume: " + orderId);
        // An empty or null order id completes the consumption at once without calling the SDK.
        if (TextUtils.isEmpty(orderId)) {
            Log.d(TAG, "Consume: is null return complete");
            onCompleteConsumption();
            return;
        }
        YHInstance.getInstance().consume(orderId, new YHConsumeCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "onSuccess: Consume");
                onCompleteConsumption();
            }

            @Override
            public void onError(int code, String msg) {
                Log.d(TAG, "onError: Consume " + msg);
                onFailedConsumption(msg);
            }
        });
    }

    @Override
    public void RestoreBuy() {
        //补单信息查询

        Log.d(TAG, "RestoreBuy: ");
        // This is the same query that YHSDKAdapter.restoreQuery makes, but here each returned
        // order is reported one at a time.
        YHPayment.getInstance().query("", "1", "0", new YHOrderQueryCallback() {
            @Override
            public void onSuccess(List<YHOrderQueryData> list) {
                Log.d(TAG, "Restore onSuccess: size " + list.size());
                for (YHOrderQueryData orderData : list) {
                    // An order counts as consumable only when its consume type is exactly
                    // "CONSUMABLE"; any other value reports false.
                    onIapRestoredCallback(
                            orderData.getProduct().getProductId(),
                            orderData.getOrderId(),
                            orderData.getConsumeType().equals("CONSUMABLE") ? true : false
                    );
                }
                // This is called once after the loop, so an empty list still finishes the restore.
                onIapRestoreFinishedCallback();
            }

            @Override
            public void onError(int code, String msg) {
                Log.d(TAG, "Restore onError: " + msg);
                onIapRestoreFailedCallback(msg);
            }
        });
    }
}
