/*
 * Process-wide singleton holding SDK state: the privacy-consent flag, the random-account flag, a
 * deep link and a cached DeviceInfo. Device data is built lazily on the first request and
 * refreshed on every later one. The channel comes from HumeSDK first and falls back to the app's
 * tag data.
 */
package com.pririzo.core;

import android.app.Application;
import android.content.Context;

import com.bytedance.hume.readapk.HumeSDK;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.pririzo.core.device.DeviceInfo;
import com.pririzo.core.util.Utils;

import org.json.JSONObject;

public class YHCore {
    public DeviceInfo deviceInfo;

    public boolean random=false;
    public boolean ready=false;

    public String deepLink;

    public void onPrivacyAgreed(Application application){
        // The ready flag makes DeviceIdentifier.register run at most once, however often consent
        // is reported.
        if (!ready){
            DeviceIdentifier.register(application);
            ready=true;
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void randomAccount(){
        random=true;
    }

    public boolean isRandomAccount(){
        return random;
    }

    public void setDeepLink(String deepLink){
        this.deepLink=deepLink;
    }

    public String getDeepLink(){
        return deepLink;
    }

    public String getSdkVersion() {
        return "1.1.1";
    }

    public DeviceInfo getDeviceInfoObject(Context context,String platform) {
        // The same instance is reused, but ValidationData runs again on every call, so its fields
        // reflect the latest context and platform.
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo(context, platform);
        }
        deviceInfo.ValidationData(context, platform);
        return deviceInfo;
    }

    public JSONObject getDeviceInfo(Context context) {
        // An empty platform is not null, so clientSdk becomes "@" followed by the version rather
        // than the bare version.
        return getDeviceInfo(context,"");
    }

    public JSONObject getDeviceInfo(Context context,String platform) {
        return getDeviceInfoObject(context,platform).toJson(context);
    }

    public String getChannel(Context context) {
        String channel = HumeSDK.getChannel(context);
        if (channel == null || channel.length() == 0) {
            channel = Utils.tagValue(context, "channel");
        }
        // Never returns null; when both sources give nothing the result is "".
        return channel == null ? "" : channel;
    }

    public static YHCore instance;
    /**
     * The synchronized modifier guards only the lazy creation, not the instance's fields.
     */
    public static synchronized YHCore getInstance() {
        if (instance == null){
            instance=new YHCore();
        }
        return instance;
    }

}
