package com.pririzo.config;

/**
 * One entry of the service list (assets/services.json), read by SdkManager.
 */
public class ServiceConfig {
    protected String type;
    protected String className;
    protected boolean debug;
    protected String appSecret;

    public String getType() {
        return type;
    }

    public String getClassName() {
        return className;
    }

    public boolean isDebug() {
        return debug;
    }

    public String getAppSecret() {
        return appSecret;
    }
}
