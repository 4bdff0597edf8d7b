/*
 * Signed request that logs in with a saved token, carrying the same device uuid, client fields and
 * tracking id as the SMS request.
 */
package com.pririzo.loginlib.reqest;

import android.content.Context;

import com.pririzo.core.util.Utils;
import com.pririzo.tracklib.YHInstance;

public class YHTokenRequest extends YHBaseRequest {
    protected String token;
    protected String uuid;
    protected String client_os;
    protected String client_platform;

    protected String track_id;

    public YHTokenRequest(String app, String appKey, String token, Context context) {
        super(app,appKey);
        this.token = token;
        uuid = Utils.getUUID(context);
        client_os = "android";
        client_platform = "app";
        track_id = YHInstance.getInstance().getSSid();
    }

    public String getToken() {
        return token;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    protected String[] params() {
        // The token is part of the signature, so setToken or setUuid after create() needs another
        // create() call.
        return new String[] {"app", "token","uuid","timestamp","client_os","client_platform","track_id"};
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
