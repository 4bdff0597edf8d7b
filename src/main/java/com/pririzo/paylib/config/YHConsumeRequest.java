/*
 * Carries the app and order identifiers for a consume call. Gson writes the fields under the names
 * app_id and order_id, and no timestamp or sign is attached.
 */
package com.pririzo.paylib.config;

import com.google.gson.annotations.SerializedName;

public class YHConsumeRequest {
    @SerializedName("app_id")
    protected String appId;

    @SerializedName("order_id")
    protected String orderId;

    public YHConsumeRequest(String appId, String orderId) {
        this.appId = appId;
        this.orderId = orderId;
    }

    public String getAppId() {
        return appId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
