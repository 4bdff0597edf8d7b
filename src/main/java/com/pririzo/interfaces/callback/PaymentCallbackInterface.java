package com.pririzo.interfaces.callback;

import com.pririzo.config.PaymentResult;

/**
 * Payment events, posted through NotificationCenter to the listeners that registered for them.
 */
public interface PaymentCallbackInterface {
    void onFailedTransaction(String errorMsg, PaymentResult paymentResult);
}
