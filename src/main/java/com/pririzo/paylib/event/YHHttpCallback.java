/*
 * Delivers the response's JSON object, or an error code and message.
 */
package com.pririzo.paylib.event;

import com.google.gson.JsonObject;

public interface YHHttpCallback {
    void onSuccess(JsonObject data);

    void onError(int code, String msg);
}
