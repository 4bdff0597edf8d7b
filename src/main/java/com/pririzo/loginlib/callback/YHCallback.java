/*
 * Reports a result as a data string, or the exception that ended it.
 */
package com.pririzo.loginlib.callback;

public interface YHCallback {
    void onSuccess(String data);

    void onError(Exception e);
}
