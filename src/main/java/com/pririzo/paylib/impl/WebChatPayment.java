/*
 * WeChat entry on the shared base, with channel id "webchat", icon "zk_we_pay" and the same
 * Chinese name whatever the language. init skips the base init and returns false, so no product
 * table is loaded. pay is inherited and runs the create-order request.
 */
package com.pririzo.paylib.impl;

import android.content.Context;

import com.google.gson.JsonElement;

public class WebChatPayment extends AbstractPayment {

    public WebChatPayment(int id) {
        super(id);

    }

    @Override
    public String getChannelId() {
        return "webchat";
    }

    @Override
    public String getIconName() {
        return "zk_we_pay";
    }
    
    @Override
    public String getPayName(int language) {
        return "微信";
    }
    
    // 初始化支付模块
    @Override
    public boolean init(Context context, JsonElement config, String channelId, boolean debug) {

        return false;
    }

}
