/*
 * Delivers the pay response, or an error with the product, payload, channel and order it concerns.
 */
package com.pririzo.paylib.event;

import com.pririzo.paylib.config.YHPayResponse;

public interface YHPayCallback {
    void onSuccess(YHPayResponse response);

    void onError(int code, String message, String productId, String payload, String channelId, String orderId);
}
