/*
 * Declares what each payment channel provides: its channel id, numeric id, icon name and pay name
 * per language, display info, and product lookup by id. init takes the channel's JSON config,
 * channel id and debug flag and returns a boolean; onActivityResult takes a forwarded activity
 * result; pay reports its outcome through YHPayCallback.
 */
package com.pririzo.paylib.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.pririzo.paylib.config.PayConfigProductInfo;
import com.pririzo.paylib.config.PayItemInfo;

/**
 * A payment channel, made by YHPayment from the server's pay config.
 */
public interface PayInterface {
    String getChannelId();

    int getId();

    String getIconName();

    String getPayName(int language);

    PayItemInfo getPayItemInfo(Context context, int languageId, String fontName);

    PayConfigProductInfo getProductInfo(String productId);

    boolean init(Context context, JsonElement config, String channelId, boolean debug);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void pay(Activity context, String productId, boolean consumable, String extra, String payload, YHPayCallback callback);
}
