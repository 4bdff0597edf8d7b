/*
 * Builds a signed order request. The constructor copies the order fields, stamps a seconds
 * timestamp and fixes version at 2. It then calls create(), which hashes the signed fields plus
 * the key into sign with SHA-1. Gson writes channel_id, is_consumable and product_id and leaves
 * out the transient appKey, so only its digest travels.
 */
package com.pririzo.paylib.config;

import com.google.gson.annotations.SerializedName;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class YHOrderRequest {
    protected String app;
    protected transient String appKey;
    @SerializedName("channel_id")
    protected String channelId;
    protected String extra;
    @SerializedName("is_consumable")
    protected boolean isConsumable;
    protected String payload;
    @SerializedName("product_id")
    protected String productId;
    protected String sign;
    protected Long timestamp;
    protected int version;

    public YHOrderRequest(String app, String appKey, String channelId, String extra,
                          String payload, String productId, boolean isConsumable) {
        this.app = app;
        this.channelId = channelId;
        this.extra = extra;
        this.isConsumable = isConsumable;
        this.payload = payload;
        this.productId = productId;
        this.appKey = appKey;
        this.timestamp = System.currentTimeMillis() / 1000;
        // version and timestamp are assigned before create() because both feed the sign; calling
        // create() first would hash null and 0.
        this.version = 2;
        create();
    }

    /**
     * The concatenation order is app, channelId, extra, payload, productId, timestamp, version,
     * appKey: a, c, e, p, x, 5, 2 and k hash acepx52k. Null parts append the text null. Setters
     * never rerun this, so sign matches only values set before the constructor finished.
     */
    protected void create() {
        StringBuilder builder = new StringBuilder();
        builder.append(app);
        builder.append(channelId);
        builder.append(extra);
        builder.append(payload);
        builder.append(productId);
        builder.append(timestamp);
        builder.append(version);
        builder.append(appKey);

        try {
            sign = sha1(builder.toString());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    public String getApp() {
        return app;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * getIsConsumable and isConsumable return the same field, and setIsConsumable and
     * setConsumable both write it.
     */
    public boolean getIsConsumable() {
        return isConsumable;
    }

    public String getPayload() {
        return payload;
    }

    public String getProductId() {
        return productId;
    }

    public String getSign() {
        return sign;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public int getVersion() {
        return version;
    }

    public boolean isConsumable() {
        return isConsumable;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setConsumable(boolean consumable) {
        isConsumable = consumable;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setIsConsumable(boolean isConsumable) {
        this.isConsumable = isConsumable;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * This uses the same hex encoding as PayConfigRequest: two lowercase digits per byte, 40
     * characters for SHA-1.
     */
    protected String sha1(String text) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA");
        byte[] digest = md.digest(text.getBytes());

        StringBuilder builder = new StringBuilder();
        for (byte b : digest) {
            builder.append(String.format("%02x", b));
        }

        return builder.toString();
    }
}
