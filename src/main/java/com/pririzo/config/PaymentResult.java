package com.pririzo.config;

/**
 * The outcome of a purchase, as reported to the tracking side.
 */
public class PaymentResult {
    public boolean success;
    public boolean isTest;
    public String productId;
    public String amount;
    public String channel;
    public String orderId;
}
