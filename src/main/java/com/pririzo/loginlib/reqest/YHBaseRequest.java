/*
 * Base class for signed API requests. Subclasses add fields and name the fields to sign in
 * params(). create() serializes the object with Gson, joins the values of those fields in sorted
 * name order, appends appKey and stores the SHA-1 hex digest as sign.
 */
package com.pririzo.loginlib.reqest;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pririzo.core.util.YHFactory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public abstract class YHBaseRequest {

    protected String app;

    protected Long timestamp;

    protected String sign;

    /**
     * Transient, so Gson leaves it out of the serialized request; it only enters the signature as
     * the final suffix.
     */
    protected transient String appKey;

    public YHBaseRequest(String app, String appKey) {
        this.app = app;
        // Unix time in seconds.
        this.timestamp = System.currentTimeMillis() / 1000;
        this.appKey = appKey;
    }

    /**
     * Refreshes the timestamp first, so the signed value matches the one sent, and must be called
     * again after any field changes. Names missing from the JSON are skipped, which covers null
     * fields because Gson omits nulls by default. Example: params {"timestamp","app"} sort to app,
     * timestamp, so app "a" and timestamp 100 sign "a100" followed by appKey.
     */
    public void create() throws NoSuchAlgorithmException {
        timestamp = System.currentTimeMillis() / 1000;
        StringBuilder stringBuilder = new StringBuilder();
        JsonObject jsonObject = new Gson().toJsonTree(this).getAsJsonObject();
        YHFactory.getLogger().debug("json object " + jsonObject);
        String[] params = params();
        Arrays.sort(params);
        for (String item : params) {
            if(jsonObject.has(item)) {
                stringBuilder.append(jsonObject.get(item).getAsString());
            }
        }
        stringBuilder.append(appKey);
        this.sign = sha1(stringBuilder.toString());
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

    protected abstract String[] params();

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
     * The JCA name "SHA" means SHA-1, whose 20-byte digest becomes 40 lowercase hex characters.
     * getBytes uses the platform default charset.
     */
    protected String sha1(String input) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA");
        byte[] result = digest.digest(input.getBytes());
        StringBuilder sb = new StringBuilder();
        for (byte b : result) {
            sb.append(String.format("%02x", b));
        }

        return sb.toString();
    }
}
