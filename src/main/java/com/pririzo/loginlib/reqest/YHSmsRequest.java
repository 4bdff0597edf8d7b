/*
 * Signed request for sending an SMS code to a phone number, tagged with device uuid, client type
 * and tracking id.
 */
package com.pririzo.loginlib.reqest;

import android.content.Context;

import com.pririzo.core.util.Utils;
import com.pririzo.tracklib.YHInstance;

public class YHSmsRequest extends YHBaseRequest {
    protected String phoneNumber;
    protected String uuid;
    protected String client_os;
    protected String client_platform;
    protected String track_id;

    public YHSmsRequest(Context context, String app, String appKey, String phoneNumber) {
        super(app, appKey);

        this.phoneNumber = phoneNumber;
        uuid = Utils.getUUID(context);
        client_os = "android";
        client_platform = "app";
        track_id = YHInstance.getInstance().getSSid();
    }

    @Override
    protected String[] params() {
        // Every subclass field is signed, so a null value such as a missing track id is omitted
        // from both body and signature.
        return new String[]{"app", "phoneNumber", "uuid", "timestamp", "client_os", "client_platform", "track_id"};
    }

}
