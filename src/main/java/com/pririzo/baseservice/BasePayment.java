/*
 * Base for payment services: subclasses implement buying, consuming and restoring, and they report
 * outcomes through the protected callbacks. Each callback sends a named message to Unity through
 * the main activity. Only a failed transaction is also passed to every payment listener in
 * NotificationCenter; completed transactions go to Unity alone.
 */
package com.pririzo.baseservice;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.pririzo.AppActivity;
import com.pririzo.config.PaymentResult;
import com.pririzo.interfaces.callback.PaymentCallbackInterface;
import com.pririzo.notify.NotificationCenter;

/**
 * A payment service. Its results go back to Unity; failures also reach the payment listeners.
 */
public abstract class BasePayment extends BaseAppService {

    public abstract void RequestBuy(Activity activity, String productID, String productName, String productPrice, boolean isConsumable);

    public abstract void Consume(String orderId);

    public abstract void RestoreBuy();

    /**
     * Only orderId is sent to Unity; paymentResult is not used here.
     */
    protected void onCompleteTransaction(String orderId, PaymentResult paymentResult) {
        AppActivity.appActivity().SendMessageToUnity("callback_completeTransaction", orderId);
    }

    /**
     * Unity is told first, then each listener in NotificationCenter's order. Only the listeners
     * receive the PaymentResult; Unity gets just the error message.
     */
    protected void onFailedTransaction(String errorMsg, PaymentResult paymentResult) {
        AppActivity.appActivity().SendMessageToUnity("callback_failedTransaction", errorMsg);
        for (PaymentCallbackInterface listener : NotificationCenter.getInstance().getPaymentListeners()) {
            listener.onFailedTransaction(errorMsg, paymentResult);
        }
    }

    protected void onCompleteConsumption() {
        // The payload is empty; the message name alone signals success.
        AppActivity.appActivity().SendMessageToUnity("callback_completeConsumption", "");
    }

    protected void onFailedConsumption(String errorMsg) {
        AppActivity.appActivity().SendMessageToUnity("callback_failedConsumption", errorMsg);
    }

    /**
     * Sends {"productId", "orderId", "consumable"} as JSON.
     */
    protected void onIapRestoredCallback(String productId, String orderId, boolean consumable) {
        // For example, productId "gem_10", orderId "A1" and consumable true give
        // {"productId":"gem_10","orderId":"A1","consumable":true}.
        JsonObject json = new JsonObject();
        json.addProperty("productId", productId);
        json.addProperty("orderId", orderId);
        json.addProperty("consumable", consumable);
        AppActivity.appActivity().SendMessageToUnity("callback_restoredTransaction", json.toString());
    }

    protected void onIapRestoreFinishedCallback() {
        AppActivity.appActivity().SendMessageToUnity("callback_restoreFinished", "");
    }

    protected void onIapRestoreFailedCallback(String errorMsg) {
        AppActivity.appActivity().SendMessageToUnity("callback_restoreFailed", errorMsg);
    }
}
