/*
 * Signals a finished consume with no data, or an error code and message.
 */
package com.pririzo.paylib.event;

public interface YHConsumeCallback {
    void onSuccess();

    void onError(int code, String msg);
}
