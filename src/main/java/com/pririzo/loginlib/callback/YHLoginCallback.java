/*
 * Delivers the parsed YHLoginResponse, or the exception on failure.
 */
package com.pririzo.loginlib.callback;

import com.pririzo.loginlib.response.YHLoginResponse;

public interface YHLoginCallback {
    void onSuccess(YHLoginResponse response);

    void onError(Exception e);
}
