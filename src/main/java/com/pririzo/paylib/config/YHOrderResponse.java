/*
 * Holds the server's order as Gson fills it: @SerializedName maps the snake_case keys order_id,
 * product_id, product_name, consume_type and is_test, while price and extra bind by their own
 * names. Only getters exist, so values come only from deserialization. A missing is_test leaves
 * test false, and extra stays a raw JsonObject.
 */
package com.pririzo.paylib.config;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * The order the server created.
 */
public class YHOrderResponse {
    @SerializedName("order_id")
    protected String orderId;
    @SerializedName("product_id")
    protected String productId;
    @SerializedName("product_name")
    protected String productName;
    protected String price;
    @SerializedName("consume_type")
    protected String consumeType;
    @SerializedName("is_test")
    protected boolean test;
    protected JsonObject extra;

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getPrice() {
        return price;
    }

    public String getConsumeType() {
        return consumeType;
    }

    public boolean isTest() {
        return test;
    }

    public JsonObject getExtra() {
        return extra;
    }
}
