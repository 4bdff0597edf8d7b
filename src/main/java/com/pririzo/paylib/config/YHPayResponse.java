/*
 * Holds the outcome of a payment as one value object: order and channel identifiers, product id
 * and name, price, payload, three flags and a raw JSON extra. Every field is set through the
 * ten-argument constructor. Setters allow later changes, and toString prints every field.
 */
package com.pririzo.paylib.config;

import com.google.gson.JsonObject;

public class YHPayResponse {
    /**
     * No field carries SerializedName, so if Gson handles this class the JSON keys equal the Java
     * field names, such as orderId and isTest.
     */
    protected String orderId;
    protected String channel;
    protected String productId;
    protected String productName;
    /**
     * price is text, not a number, so any formatting of the amount is kept exactly as passed.
     */
    protected String price;
    protected String payload;
    protected boolean consumable;
    protected boolean isTest;
    /**
     * isTest and isPoll are written by setTest and setPoll and read through isTest() and isPoll().
     */
    protected boolean isPoll;
    /**
     * extra stays a Gson JsonObject, so nested data passes through without a fixed type and may be
     * null.
     */
    protected JsonObject extra;

    public YHPayResponse(String orderId, String channel, String productId,
                         String productName, String price, String payload,
                         boolean consumable, boolean isTest, boolean isPoll,
                         JsonObject extra) {
        this.orderId = orderId;
        this.channel = channel;
        this.productId = productId;
        this.productName = productName;
        this.price = price;
        this.payload = payload;
        this.consumable = consumable;
        this.isTest = isTest;
        this.isPoll = isPoll;
        this.extra = extra;
    }

    public String getChannel() {
        return channel;
    }

    public JsonObject getExtra() {
        return extra;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPayload() {
        return payload;
    }

    public String getPrice() {
        return price;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public boolean isConsumable() {
        return consumable;
    }

    public boolean isPoll() {
        return isPoll;
    }

    public boolean isTest() {
        return isTest;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setConsumable(boolean consumable) {
        this.consumable = consumable;
    }

    public void setExtra(JsonObject extra) {
        this.extra = extra;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setPoll(boolean poll) {
        isPoll = poll;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setTest(boolean test) {
        isTest = test;
    }

    /**
     * extra prints as its JSON text, and the booleans print as true or false without quotes.
     */
    @Override
    public String toString() {
        return "YHPayResponse{" +
                "orderId='" + orderId + '\'' +
                ", channel='" + channel + '\'' +
                ", productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", price='" + price + '\'' +
                ", payload='" + payload + '\'' +
                ", consumable=" + consumable +
                ", isTest=" + isTest +
                ", isPoll=" + isPoll +
                ", extra=" + extra +
                '}';
    }
}
