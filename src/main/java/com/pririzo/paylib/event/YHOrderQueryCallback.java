/*
 * Delivers the list of queried orders, or an error code and message.
 */
package com.pririzo.paylib.event;

import com.pririzo.paylib.config.YHOrderQueryData;

import java.util.List;

public interface YHOrderQueryCallback {
    void onSuccess(List<YHOrderQueryData> orders);

    void onError(int code, String msg);
}
