/*
 * Receives one order record as Gson maps it from JSON, with snake_case keys such as order_id,
 * channel_id and is_test mapped onto shorter field names. It nests a PayConfigProductInfo for the
 * bought product and offers toString for logging the whole record.
 */
package com.pririzo.paylib.config;

import com.google.gson.annotations.SerializedName;

public class YHOrderQueryData {
    @SerializedName("app_id")
    protected String appId;
    /**
     * create_time lands in an int, and the request classes in this package send seconds; a missing
     * key leaves 0.
     */
    @SerializedName("create_time")
    protected int timestamp;
    /**
     * status has no SerializedName, so its JSON key is status itself; the same holds for payload,
     * product and consumed.
     */
    protected String status;
    @SerializedName("consume_type")
    protected String consumeType;

    @SerializedName("order_id")
    protected String orderId;
    protected String payload;
    protected PayConfigProductInfo product;
    /**
     * consumed and test are primitives, so absent keys read as false rather than null.
     */
    protected boolean consumed;
    @SerializedName("channel_id")
    protected String channel;
    @SerializedName("is_test")
    protected boolean test;

    public String getAppId() {
        return appId;
    }

    public String getChannel() {
        return channel;
    }

    public String getConsumeType() {
        return consumeType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPayload() {
        return payload;
    }

    /**
     * This is null when the JSON carries no product object.
     */
    public PayConfigProductInfo getProduct() {
        return product;
    }

    public String getStatus() {
        return status;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public boolean isConsumed() {
        return consumed;
    }

    public boolean isTest() {
        return test;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setConsumeType(String consumeType) {
        this.consumeType = consumeType;
    }

    public void setConsumed(boolean consumed) {
        this.consumed = consumed;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setProduct(PayConfigProductInfo product) {
        this.product = product;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTest(boolean test) {
        this.test = test;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * channel prints without quotes, unlike the other strings, and product relies on
     * PayConfigProductInfo's own toString.
     */
    @Override
    public String toString() {
        return "YHOrderQueryData{" +
                "appId='" + appId + '\'' +
                ", timestamp=" + timestamp +
                ", orderId='" + orderId + '\'' +
                ", payload='" + payload + '\'' +
                ", product=" + product +
                ", status='" + status + '\'' +
                ", consumeType='" + consumeType + '\'' +
                ", consumed=" + consumed +
                ", channel=" + channel +
                ", test=" + test +
                '}';
    }
}
