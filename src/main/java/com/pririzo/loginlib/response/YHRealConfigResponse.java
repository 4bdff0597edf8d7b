/*
 * Gson model of the real-name config that YHRealNameManager polls. It is also stored locally as
 * the fallback when the request fails. Missing keys default to false, null or 0.
 */
package com.pririzo.loginlib.response;

import com.google.gson.annotations.SerializedName;

public class YHRealConfigResponse {
    /**
     * 是否开启实名认证
     */
    @SerializedName("real_name_switch")
    protected boolean open;
    /**
     * 是否强制实名认证
     */
    @SerializedName("force_real_name_switch")
    protected boolean force;
    /**
     * 未实名认证时可游戏时长提示
     */
    @SerializedName("no_real_name_play_time")
    protected String notVerified;
    /**
     * 未成年时可游戏时长提示
     */
    @SerializedName("minor_play_time")
    protected String notAdult;
    /**
     * 心跳时间
     */
    @SerializedName("heartbeat_second")
    protected int heart;

    /**
     * Used in seconds as the timer period in createTimer. It must be positive, or scheduling
     * fails.
     */
    public int getHeart() {
        return heart;
    }

    /**
     * Passed to isAllowPlay for verified minors.
     */
    public String getNotAdult() {
        return notAdult;
    }

    /**
     * Passed to isAllowPlay for unverified accounts.
     */
    public String getNotVerified() {
        return notVerified;
    }

    /**
     * Only consulted once the verification dialog has been shown once.
     */
    public boolean isForce() {
        return force;
    }

    /**
     * When false, the manager skips every prompt but keeps the heartbeat timer running.
     */
    public boolean isOpen() {
        return open;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public void setHeart(int heart) {
        this.heart = heart;
    }

    public void setNotAdult(String notAdult) {
        this.notAdult = notAdult;
    }

    public void setNotVerified(String notVerified) {
        this.notVerified = notVerified;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    @Override
    public String toString() {
        return "YHRealConfigResponse{" +
                "open=" + open +
                ", force=" + force +
                ", notVerified='" + notVerified + '\'' +
                ", notAdult='" + notAdult + '\'' +
                ", heart=" + heart +
                '}';
    }
}
