package com.google.android.gms.ads;

/*
 * Stand-in for the Google Mobile Ads (AdMob) SDK, which can't be had here: only the members this
 * app calls. Unit ids of AdMob's own form load, any other fails to load.
 */
public class AdError {
    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "{ Code: " + code + ", Message: " + message + ", Domain: " + domain + " }";
    }
}
