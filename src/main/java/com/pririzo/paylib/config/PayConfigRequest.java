/*
 * Builds a signed request from an app name and key. The constructor stamps a seconds timestamp and
 * calls create(), which stores the SHA-1 hex digest of app, timestamp and key as sign. The key is
 * transient, so it stays out of serialized output.
 */
package com.pririzo.paylib.config;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PayConfigRequest {
    protected String app;
    protected transient String appKey;
    protected String sign;
    protected Long timestamp;

    public PayConfigRequest(String app, String appKey) {
        this.app = app;
        this.appKey = appKey;
        timestamp = System.currentTimeMillis() / 1000;
        create();
    }

    /**
     * The hash input is app, then timestamp, then key: demo, 42 and k hash demo42k. Setters never
     * rerun this, so later changes leave sign stale.
     */
    protected void create() {
        StringBuilder builder = new StringBuilder();
        builder.append(app);
        builder.append(timestamp);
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

    public String getSign() {
        return sign;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Each digest byte becomes two lowercase hex digits, so the 20-byte SHA-1 result yields 40
     * characters; a byte of -1 prints as ff.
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
