/*
 * Delivers the real-name config response, or the exception that stopped it.
 */
package com.pririzo.loginlib.callback;

import com.pririzo.loginlib.response.YHRealConfigResponse;

public interface YHRealNameCallBack {
    void onSuccess(YHRealConfigResponse response);

    void onError(Exception e);
}
