/*
 * Signed request pairing a phone number with an SMS code and the device uuid.
 */
package com.pririzo.loginlib.reqest;

import android.content.Context;

import com.pririzo.core.util.Utils;

public class YHPhoneLoginRequest extends YHBaseRequest {
    protected String phoneNumber;
    protected String smsCode;
    protected String uuid;

    public YHPhoneLoginRequest(String app, String appKey, String phoneNumber, String smsCode, Context context) {
        super(app, appKey);
        this.phoneNumber = phoneNumber;
        this.smsCode = smsCode;

        uuid = Utils.getUUID(context);
    }

    @Override
    protected String[] params() {
        // All three subclass fields are signed with app and timestamp; a null phone number or code
        // is simply left out of the signature.
        return new String[]{"app", "phoneNumber", "smsCode", "uuid", "timestamp"};
    }

}
