/*
 * Base for the HD payment methods. init parses its config into an HDPaymentConfig and records the
 * debug flag. getExtra supplies a JSON object with flag set to APP. Because init does not call the
 * base init, no product table or channel name is loaded.
 */
package com.pririzo.paylib.impl;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.pririzo.paylib.config.HDPaymentConfig;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HDPayment extends AbstractPayment {

    protected HDPaymentConfig paymentConfig;


    public HDPayment(int id) {
        super(id);
    }
    
    @Override
    protected String getExtra() {
        JSONObject json = new JSONObject();
        try {
            json.put("flag", "APP");

            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Falls back to an empty JSON object if building the JSON throws.
        return "{}";
    }

    
    @Override
    public boolean init(Context context, JsonElement config, String channelId, boolean debug) {

        this.paymentConfig = new Gson().fromJson(config, HDPaymentConfig.class);
        this.debug = debug;
        return false;
    }

}
