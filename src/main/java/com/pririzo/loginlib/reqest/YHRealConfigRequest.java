package com.pririzo.loginlib.reqest;

/**
 * Asks for the real-name settings of the app.
 */
public class YHRealConfigRequest extends YHBaseRequest {

    public YHRealConfigRequest(String app, String appKey) {
        super(app, appKey);
    }

    @Override
    protected String[] params() {
        return new String[]{"app", "timestamp"};
    }
}
