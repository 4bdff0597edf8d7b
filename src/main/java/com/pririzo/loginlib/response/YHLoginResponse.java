/*
 * Gson model of a login result: account id, session token with expiry, adult and verification
 * flags used by the real-name check, phone, sid and the online terminal details.
 */
package com.pririzo.loginlib.response;

import com.google.gson.annotations.SerializedName;

public class YHLoginResponse {
    /**
     * Accepts either "account_id" or "account" from the server.
     */
    @SerializedName(value = "account_id", alternate = {"account"})
    protected String userId;

    @SerializedName("token")
    protected String token;

    @SerializedName("bind")
    protected boolean bind;

    /**
     * Expiry in Unix seconds; isSuccess converts it to milliseconds.
     */
    @SerializedName("expire")
    protected long expire;

    @SerializedName("is_adult")
    protected boolean adult;

    @SerializedName("is_real_name_verified")
    protected boolean verified;

    @SerializedName("phone")
    protected String phone;

    @SerializedName("sid")
    protected String sid;

    @SerializedName("online_terminal")
    protected YHOnlineData onlineData;

    public YHLoginResponse() {
    }

    /**
     * Ignores both arguments, so the result has null ids and false flags and isSuccess returns
     * false.
     */
    public YHLoginResponse(int code, String message) {
    }

    public long getExpire() {
        return expire;
    }

    public YHOnlineData getOnlineData() {
        return onlineData;
    }

    public String getPhone() {
        return phone;
    }

    public String getSid() {
        return sid;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isAdult() {
        return adult;
    }

    public boolean isBind() {
        return bind;
    }

    /**
     * Needs a user id, a token and an unexpired session. Example: expire 100 becomes 100000 ms,
     * long past, so the result is false; a missing expire stays 0 and also fails.
     */
    public boolean isSuccess() {
        return null != userId && null != token && (expire * 1000) > System.currentTimeMillis();
    }

    public boolean isVerified() {
        return verified;
    }

    public void setAdult(boolean adult) {
        this.adult = adult;
    }

    public void setBind(boolean bind) {
        this.bind = bind;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }

    public void setOnlineData(YHOnlineData onlineData) {
        this.onlineData = onlineData;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    @Override
    public String toString() {
        return "YHLoginResponse{" +
                "userId='" + userId + '\'' +
                ", token='" + token + '\'' +
                ", bind=" + bind +
                ", expire=" + expire +
                ", adult=" + adult +
                ", verified=" + verified +
                ", phone='" + phone + '\'' +
                ", sid='" + sid + '\'' +
                ", onlineData=" + onlineData +
                '}';
    }
}
