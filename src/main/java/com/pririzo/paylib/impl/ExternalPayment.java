/*
 * Handles platforms where the payment itself happens elsewhere. pay only logs a tracking line and
 * runs the shared create-order request. onOrder then reports the created order to the callback as
 * a success straight away. Both the channel id and the display name are the channel name set by
 * init.
 */
package com.pririzo.paylib.impl;

import android.app.Activity;
import android.util.Log;

import com.pririzo.paylib.config.YHOrderResponse;
import com.pririzo.paylib.config.YHPayResponse;
import com.pririzo.paylib.event.YHPayCallback;

// ExternalPayment使用外部平台支付时，无需进行支付操作，直接调用创建订单接口即可
public class ExternalPayment extends AbstractPayment {

    public ExternalPayment(int id) {
        super(id);

    }

    @Override
    public String getChannelId() {
        
        return this.channelName;
    }

    @Override
    public String getIconName() {
        // No icon name, so getPayItemInfo passes null to the resource lookup.
        return null;
    }
    
    @Override
    public String getPayName(int language) {
        return this.channelName;
    }

    @Override
    protected void onOrder(Activity context, final YHOrderResponse response, final String productId, final boolean consumable, final String payload, final YHPayCallback callback) {
        if (callback != null) {
            // The success response is built from the server's order data. The product counts as
            // consumable only when the consume type is exactly "CONSUMABLE", regardless of the
            // consumable flag passed to pay. When callback is null nothing is reported.
            YHPayResponse payResponse = new YHPayResponse(
                response.getOrderId(), getChannelId(), 
                response.getProductId(), response.getProductName(), response.getPrice(), payload, 
                response.getConsumeType().equals("CONSUMABLE"), response.isTest(), false, response.getExtra());
            callback.onSuccess(payResponse);
        }    
    }

    @Override    
    public void pay(final Activity context, final String productId, final boolean consumable, String extra, final String payload, final YHPayCallback callback) {
        
        Log.d("YH-Track", "start pay: " + getChannelId());
        super.pay(context, productId, consumable, extra, payload, callback);
    }
}
