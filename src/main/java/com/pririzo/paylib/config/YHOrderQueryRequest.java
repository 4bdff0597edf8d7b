/*
 * Builds an order query filter that Gson serializes with snake_case keys. The constructor stamps
 * create_time as whole seconds and stores the caller's filters as given. Unlike the signed request
 * classes, it carries no key or sign.
 */
package com.pririzo.paylib.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class YHOrderQueryRequest {
    @SerializedName("app_id")
    protected String appId;
    @SerializedName("create_time")
    protected long timestamp;
    /**
     * The list is kept by reference, so changes the caller makes to it afterwards show up in the
     * serialized request.
     */
    @SerializedName("order_ids")
    protected List<String> orders;
    protected String status;
    @SerializedName("consume_type")
    protected String consumeType;
    /**
     * consumed is a String, not a boolean, so the caller chooses the exact text sent.
     */
    protected String consumed;

    public YHOrderQueryRequest(String appId, String consumeType, String status, String consumed, List<String> orders) {
        this.appId = appId;
        this.consumeType = consumeType;
        this.consumed = consumed;
        this.timestamp = System.currentTimeMillis() / 1000;
        this.orders = orders;
        this.status = status;
    }

    public String getAppId() {
        return appId;
    }

    public String getConsumeType() {
        return consumeType;
    }

    public String getConsumed() {
        return consumed;
    }

    public List<String> getOrders() {
        return orders;
    }

    public String getStatus() {
        return status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setConsumeType(String consumeType) {
        this.consumeType = consumeType;
    }

    public void setConsumed(String consumed) {
        this.consumed = consumed;
    }

    public void setOrders(List<String> orders) {
        this.orders = orders;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
