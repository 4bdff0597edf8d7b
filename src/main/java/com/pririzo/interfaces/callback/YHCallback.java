/*
 * Reports an outcome as a data string, or an error code and message.
 */
package com.pririzo.interfaces.callback;

public interface YHCallback {
    void onSuccess(String data);

    void onError(int code, String msg);
}
