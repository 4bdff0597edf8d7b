/*
 * WeChat entry on the HD base, with channel id "xd_wechat", icon "zk_we_pay" and the same Chinese
 * name for every language. pay does nothing with its arguments, so no order request or callback
 * follows.
 */
package com.pririzo.paylib.impl;

import android.app.Activity;

import com.pririzo.paylib.event.YHPayCallback;

public class HDWebChatPayment extends HDPayment {

    public HDWebChatPayment(int id) {
        super(id);

    }

    @Override
    public String getChannelId() {
        return "xd_wechat";
    }

    @Override
    public String getIconName() {
        return "zk_we_pay";
    }

    @Override
    public String getPayName(int language) {
        return "微信";
    }
    
    @Override
    public void pay(Activity context, final String productId, final boolean consumable, String extra, final String payload, YHPayCallback callback) {

    }
}
