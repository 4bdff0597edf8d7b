/*
 * Supplies the shared order flow for payment methods. init parses the product table from JSON
 * config, and getPayItemInfo builds the list entry and caches it per language. pay posts a
 * create-order request carrying the token header. On a successful response the order goes to
 * onOrder on the main thread, where subclasses finish the purchase; a failure goes straight to the
 * caller's callback. Subclasses supply the channel id, icon name and display name.
 */
package com.pririzo.paylib.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.pririzo.core.device.Reflection;
import com.pririzo.core.tools.HTTPTools;
import com.pririzo.core.tools.response.HttpDataResponse;
import com.pririzo.core.tools.response.Result;
import com.pririzo.core.util.ResUtils;
import com.pririzo.paylib.YHPayment;
import com.pririzo.paylib.config.PayConfigProductInfo;
import com.pririzo.paylib.config.PayConfigProducts;
import com.pririzo.paylib.config.PayItemInfo;
import com.pririzo.paylib.config.YHOrderRequest;
import com.pririzo.paylib.config.YHOrderResponse;
import com.pririzo.paylib.event.PayInterface;
import com.pririzo.paylib.event.YHPayCallback;

import java.util.HashMap;
import java.util.Map;

// AbstractPayment是PayInterface的基础实现，可以作为普通支付非特定支付方式的基类
// 定义一些和支付平台无关的共有数据和处理方法
public abstract class AbstractPayment implements PayInterface {
    /**
     * Tag used for both the order-id debug log and the server error log in pay.
     */
    static String LOG_TAG = "YH-AbstractPayment";

    /**
     * Shared Gson instance used to serialize the order request body in pay.
     */
    protected Gson gson;

    /**
     * Payment id given at construction; returned by getId and copied into the cached PayItemInfo.
     */
    protected int id;
    /**
     * Channel name stored by init; ExternalPayment returns it as both its channel id and its
     * display name.
     */
    protected String channelName;
    protected boolean debug;

    protected PayConfigProducts products;  // 产品配表
    /**
     * Language of the cached payItemInfo; together with the null check it decides whether the
     * cache can be reused.
     */
    protected int language; // 1为中文
    /**
     * Cached list entry, rebuilt whenever getPayItemInfo is asked for a different language.
     */
    protected PayItemInfo payItemInfo;

    public AbstractPayment(int id) {
        this.gson = new Gson();
        this.id = id;
    }

    @Override
    public abstract String getChannelId();

    // 获取订单请求路径
    protected String getCreateOrderUrl() {
        // Plain string concatenation of the base URL from YHPayment and the fixed create-order
        // path, so a base URL ending in a slash gives a double slash.
        return String.format("%s%s", YHPayment.getInstance().getBaseUrl(), "/api/game/v1/payment/order/create");
    }

    // 获取附加信息
    protected String getExtra() {
        // Default extra information is an empty JSON object; HDPayment overrides it.
        return "{}";
    }

    // 获取请求头
    public Map<String, String> getHeader() {
        // Starts empty and adds the token header only when Reflection.getToken returns a value, so
        // a request without a token carries no headers.
        Map<String, String> header = new HashMap<>();
        String token = Reflection.getToken();
        if (token != null) {
            header.put("token", token);
        }
        return header;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public PayItemInfo getPayItemInfo(Context context, int languageId, String fontName) {
        // Reuses the cached item only for the same language. A new language rebuilds the icon,
        // name, font and id.
        if (language == languageId && payItemInfo != null) {
            return payItemInfo;
        }
        payItemInfo = new PayItemInfo();
        language = languageId;
        payItemInfo.setIconID(ResUtils.getResourseId(context, "drawable", getIconName()));
        payItemInfo.setName(getPayName(language));
        payItemInfo.setFontName(fontName);
        payItemInfo.setId(id);
        return payItemInfo;
    }

    // 获取产品信息
    @Override
    public PayConfigProductInfo getProductInfo(String productId) {
        // Returns null when init has not loaded a product table, when the table has no product
        // map, or when the id is not in it.
        if (products != null && products.getProducts() != null) {
            return products.getProducts().get(productId);
        }
        return null;
    }

    // 初始化支付模块
    @Override
    public boolean init(Context context, JsonElement config, String channelId, boolean debug) {
        this.debug = debug;
        this.channelName = channelId;
        // Parses the config element into the product table that getProductInfo reads, replacing
        // any earlier table.
        products = new Gson().fromJson(config, PayConfigProducts.class);

        // Returns false in every case here; GooglePayment overrides init to return true.
        return false;
    }

    // 活动结果处理
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    // 创建订单回调
    protected void onOrder(Activity context, final YHOrderResponse response, final String productId, final boolean consumable, final String payload, final YHPayCallback callback) {
        
    }

    // 向sdk请求购买
    @Override
    public void pay(final Activity context, final String productId, final boolean consumable, String extra, final String payload, final YHPayCallback callback) {        
        // 创建订单
        YHOrderRequest orderRequest = new YHOrderRequest(
                YHPayment.getInstance().getAppId(), YHPayment.getInstance().getAppKey(), 
                getChannelId(), extra, payload, 
                productId, consumable);
        
        // The request body is orderRequest serialized by Gson. The outcome arrives through one of
        // the two callbacks below.
        HTTPTools.post(getCreateOrderUrl(), this.gson.toJson(orderRequest), getHeader(), new HttpDataResponse<Result<YHOrderResponse>>() {
            // Transport failure: the stack trace is printed and the callback gets code 10110 with
            // a null order id.
            @Override
            public void onError(Exception e) {

                e.printStackTrace();
                if (callback != null) {
                    callback.onError(10110, "create order server error", productId, payload, getChannelId(), null);
                }
            }
            
            @Override
            public void onSuccess(final Result<YHOrderResponse> result) {
                // A result flagged as not successful is passed on with the server's own code and
                // message.
                if (result.isSuccess()) {
                    Log.d(LOG_TAG, result.getData().getOrderId());
                    // onOrder is posted to the main looper so subclass code and the callback run
                    // on the main thread, whatever thread delivers the HTTP response.
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            onOrder(context, result.getData(), productId, consumable, payload, callback);
                        }
                    };
                    mainHandler.post(myRunnable);                    
                } else {

                    Log.e(LOG_TAG, result.getMsg());
                    if (callback != null) {
                        // The order id is included only when the failed result still carries data.
                        callback.onError(result.getCode(), result.getMsg(), productId, payload, getChannelId(), result.getData() == null ? null : result.getData().getOrderId());
                    }
                }
            }
        });        
    }
}
