package com.pririzo.loginlib.reqest;

/**
 * Binds phoneNumber, proved by its SMS code, to the logged-in account. The whole body is signed.
 */
public class YHBindPhoneRequest extends YHBaseRequest {
    protected String phoneNumber;
    protected String smsCode;

    public YHBindPhoneRequest(String app, String appKey, String phoneNumber, String smsCode) {
        super(app, appKey);
        this.phoneNumber = phoneNumber;
        this.smsCode = smsCode;
    }

    @Override
    protected String[] params() {
        return new String[]{"app", "phoneNumber", "smsCode", "timestamp"};
    }
}
