package com.pririzo.notify;

import com.pririzo.interfaces.callback.AdCallbackInterface;
import com.pririzo.interfaces.callback.PaymentCallbackInterface;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Listeners for ad and payment events, each registered under a key.
 */
public class NotificationCenter {
    private static NotificationCenter instance;

    private final Map<String, AdCallbackInterface> adListeners = new LinkedHashMap<>();
    private final Map<String, PaymentCallbackInterface> paymentListeners = new LinkedHashMap<>();

    public static synchronized NotificationCenter getInstance() {
        if (instance == null) {
            instance = new NotificationCenter();
        }
        return instance;
    }

    public synchronized void register(String key, AdCallbackInterface listener) {
        adListeners.put(key, listener);
    }

    public synchronized void register(String key, PaymentCallbackInterface listener) {
        paymentListeners.put(key, listener);
    }

    /**
     * Drops both listeners of the key.
     */
    public synchronized void unRegister(String key) {
        adListeners.remove(key);
        paymentListeners.remove(key);
    }

    /**
     * A copy, so a listener may register or unregister while the event is posted.
     */
    public synchronized List<AdCallbackInterface> getAdListeners() {
        return new ArrayList<>(adListeners.values());
    }

    public synchronized List<PaymentCallbackInterface> getPaymentListeners() {
        return new ArrayList<>(paymentListeners.values());
    }
}
