/*
 * Holds a configuration reply: payments stays a raw Gson JsonObject that callers read field by
 * field, and version is kept as text.
 */
package com.pririzo.paylib.config;

import com.google.gson.JsonObject;

public class PayConfigResponse {
    protected JsonObject payments;
    protected String version;

    public JsonObject getPayments() {
        return payments;
    }

    public String getVersion() {
        return version;
    }

    public void setPayments(JsonObject payments) {
        this.payments = payments;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
