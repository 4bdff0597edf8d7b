/*
 * Gson model for the nested "online_terminal" object of a login response: manufacturer, device
 * name and type, hardware name and uuid of a terminal. Keys missing from the JSON leave their
 * fields null, and the object itself is null when the key is absent.
 */
package com.pririzo.loginlib.response;

import com.google.gson.annotations.SerializedName;

public class YHOnlineData {
    @SerializedName("device_manufacturer")
    protected String deviceManufacturer;

    @SerializedName("device_name")
    protected String deviceName;

    @SerializedName("device_type")
    protected String deviceType;

    @SerializedName("hardware_name")
    protected String hardWareName;

    /**
     * Same JSON key as the device uuid sent in login requests, but read here from the server's
     * terminal data.
     */
    @SerializedName("uuid")
    protected String uuid;

    /**
     * Plain accessors; none of them checks for null.
     */
    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getHardWareName() {
        return hardWareName;
    }

    public String getUuid() {
        return uuid;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setHardWareName(String hardWareName) {
        this.hardWareName = hardWareName;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

}
