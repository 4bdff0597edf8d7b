/*
 * Describes the Google payment entry: fixed channel id and display name "Google", icon resource
 * "zk_google" and an empty JSON extra. init ignores the config and returns true without calling
 * the base init, so no product table or channel name is stored. pay does nothing.
 */
package com.pririzo.paylib.impl;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonElement;
import com.pririzo.paylib.event.YHPayCallback;

public class GooglePayment extends AbstractPayment {

    public GooglePayment(int id) {
        super(id);

    }

    @Override
    public String getChannelId() {
        
        return "Google";
    }
    
    @Override
    protected String getExtra() {
        return "{}";
    }

    @Override
    public String getIconName() {
        return "zk_google";
    }
    
    @Override
    public String getPayName(int language) {
        return "Google";
    }
    
    // 初始化支付模块
    @Override
    public boolean init(Context context, JsonElement config, String channelId, boolean debug) {

        return true;
    }

    @Override
    public void pay(Activity context, final String productId, final boolean consumable, String extra, final String payload, YHPayCallback callback) {
        
    }

}
