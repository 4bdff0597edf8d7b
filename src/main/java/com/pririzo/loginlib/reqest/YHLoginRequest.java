/*
 * Builds the signed device login request. The constructor gathers device identifiers, with
 * random-account mode replacing imei and aid with random UUIDs and leaving mac empty. The third_*
 * fields start null and are filled through setters. third_extra is serialized but not in params(),
 * so it is never signed.
 */
package com.pririzo.loginlib.reqest;

import android.content.Context;

import com.google.gson.JsonObject;
import com.pririzo.core.YHCore;
import com.pririzo.core.device.Reflection;
import com.pririzo.core.util.Utils;
import com.pririzo.core.util.YHFactory;
import com.pririzo.loginlib.YHLogin;
import com.pririzo.tracklib.YHInstance;

import java.util.Map;
import java.util.UUID;

public class YHLoginRequest extends YHBaseRequest {
    protected String aid;
    protected String gaid;
    protected String imei;
    protected String mac;
    protected String oaid;
    protected String os;
    protected String third_open_id;
    protected String third_part;
    protected JsonObject third_extra;
    protected String uuid;
    protected String client_os;
    protected String client_platform;

    protected String track_id;

    public YHLoginRequest(String app, String appKey, Context context) {
        super(app, appKey);

        // Empty defaults, so a value is still serialized and signed when the lookups below find
        // nothing.
        oaid = "";
        gaid = "";

        YHLogin.getInstance().getDeviceInfo();
        os = "Android";
        Map<String, String> deviceIds = Reflection.getImeiParameters(context,YHFactory.getLogger());
        if(deviceIds == null){
            imei = "";
        }
        // In random-account mode each request gets new identifiers, so no stable device id is
        // sent.
        if (YHCore.getInstance().isRandomAccount()) {
            imei = UUID.randomUUID().toString();
            aid = UUID.randomUUID().toString();
            mac = null;
        } else {
            // Needs its own null check on deviceIds, because the earlier check only sets imei.
            imei = deviceIds != null && deviceIds.get("imei") != null ? deviceIds.get("imei") : "";
            aid = Utils.getAndroidId(context);
            aid = aid == null ? "" : aid;
            mac = Utils.getMacAddress(context);
            // Reuses deviceIds for the OAID map. If the map lacks the key, oaid becomes null and
            // is then dropped from both the JSON and the signature.
            deviceIds = Reflection.getOaidParameters(context,YHFactory.getLogger());
            if(deviceIds != null){
                oaid = deviceIds.get("oaid");
            }
        }
        // Normalizes mac, including the null set in random mode, so the field is always sent and
        // signed.
        mac = mac != null ? mac : "";
        uuid = Utils.getUUID(context);
        client_os = "android";
        client_platform = "app";
        track_id = YHInstance.getInstance().getSSid();
    }

    public String getAid() {
        return aid;
    }

    public String getGaid() {
        return gaid;
    }

    public String getImei() {
        return imei;
    }

    public String getMac() {
        return mac;
    }

    public String getOaid() {
        return oaid;
    }

    public String getOs() {
        return os;
    }

    public JsonObject getThird_extra() {
        return third_extra;
    }

    public String getThird_open_id() {
        return third_open_id;
    }

    public String getThird_part() {
        return third_part;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public String[] params() {
        // Order here does not matter because create() sorts the names. third_open_id and
        // third_part only count once they are set to non-null values.
        return new String[]{"app", "os", "imei", "aid", "mac", "third_open_id", "third_part", "timestamp", "gaid", "oaid", "uuid", "client_os","client_platform","track_id"};
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setThird_extra(JsonObject third_extra) {
        this.third_extra = third_extra;
    }

    /**
     * Changing a signed field after create() leaves sign stale until create() runs again.
     */
    public void setThird_open_id(String third_open_id) {
        this.third_open_id = third_open_id;
    }

    public void setThird_part(String third_part) {
        this.third_part = third_part;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

}
