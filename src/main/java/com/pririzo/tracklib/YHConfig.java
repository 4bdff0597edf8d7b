/*
 * Holds the settings a host app supplies before tracking starts: app key and secret, environment,
 * contexts and optional flags. Every constructor goes through init, which fetches the shared
 * logger, sets its level and resets the primitive flags. The setters then fill further fields one
 * at a time. Fields are package-private, so YHInstance and YHHeart read them directly once
 * YHInstance.onCreate receives this object, and onCreate also writes the two instance* fields.
 */
package com.pririzo.tracklib;

import android.content.Context;

import com.pririzo.core.logger.ILogger;
import com.pririzo.core.logger.LogLevel;
import com.pririzo.core.util.Utils;
import com.pririzo.core.util.YHFactory;

public class YHConfig {
    public static final String AD_REVENUE_ADMOB = "admob_sdk";
    public static final String AD_REVENUE_APPLOVIN_MAX = "applovin_max_sdk";
    public static final String AD_REVENUE_IRONSOURCE = "ironsource_sdk";
    public static final String AD_REVENUE_MOPUB = "mopub";
    public static final String DATA_RESIDENCY_EU = "data_residency_eu";
    public static final String DATA_RESIDENCY_TR = "data_residency_tr";
    /**
     * 沙盒环境。
     */
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    /**
     * 生产环境。
     */
    public static final String ENVIRONMENT_PRODUCTION = "production";
    public static final String URL_STRATEGY_CHINA = "url_strategy_china";
    public static final String URL_STRATEGY_INDIA = "url_strategy_india";

    ILogger logger;
    Context activityContext;
    Context appContext;
    String appKey;
    String appSecret;
    String appSecretId;

    Class deepLinkComponent;
    String defaultTracker;
    /**
     * Wrapper-typed fields such as delayStart, deviceKnown and needsCost stay null until their
     * setters run, so a reader can tell "never set" apart from false or zero.
     */
    Double delayStart;
    Boolean deviceKnown;
    String externalDeviceId;
    String sdkPrefix;
    String env;
    boolean eventBufferingEnabled;
    boolean preinstallTrackingEnabled;
    String preinstallFilePath;
    String processName;
    Boolean needsCost;
    boolean sendInBackground;
    String userAgent;

    /**
     * Written by YHInstance.onCreate from that singleton's own flags before the config is handed
     * to ActivityHandler.
     */
    Boolean instanceDeviceKnown;
    boolean instanceTrackingFlag;

    public YHConfig(Context context,
                 String appKey) {
        // Two-argument form: no secret, production environment and isProduction false, so logging
        // starts at INFO.
        init(context, appKey, null, ENVIRONMENT_PRODUCTION, false);
    }
    public YHConfig(Context context,
                 String appKey,
                 String appSecret) {
        init(context, appKey, appSecret,ENVIRONMENT_PRODUCTION, false);
    }
    public YHConfig(Context context,
                 String appKey,
                 String appSecret,
                 String environment) {
        init(context, appKey,appSecret, environment,false);
    }

    /**
     * Only this form can pass isProduction true; together with ENVIRONMENT_PRODUCTION it starts
     * logging at SUPRESS.
     */
    public YHConfig(Context context,
                 String appKey,
                 String appSecret,
                 String environment,
                 boolean isProduction) {
        init(context, appKey,appSecret, environment,isProduction);
    }

    private void init(Context context,
                      String appKey,
                      String appSecret,
                      String environment,
                      boolean isProduction) {
        logger = YHFactory.getLogger();
        // The level is chosen before any field is set. SUPRESS needs both isProduction true and
        // the environment equal to "production"; any other pair, e.g. (true, "sandbox"), gives
        // INFO.
        applyLogLevel((isProduction && ENVIRONMENT_PRODUCTION.equals(environment)) ? LogLevel.SUPRESS : LogLevel.INFO,environment);
        // The given context is kept as activityContext, and appContext becomes its application
        // context. With a null context, both fields stay null.
        if (context != null) {
            activityContext = context;
            context = context.getApplicationContext();
        }
        appContext = context;
        this.appKey = appKey;
        this.env = environment;
        this.eventBufferingEnabled = false;
        this.sendInBackground = false;
        this.preinstallTrackingEnabled = false;
        this.appSecret = appSecret;
    }

    private void applyLogLevel(LogLevel level,String environment) {
        // The second argument to setLogLevel is true only when the environment is exactly
        // "production"; null or any other string gives false.
        if (ENVIRONMENT_PRODUCTION.equals(environment)) {
            logger.setLogLevel(level,true);
        }else{
            logger.setLogLevel(level,false);
        }
    }

    @Deprecated
    public void setReadMobileEquipmentIdentity(boolean readMobileEquipmentIdentity) {
        // The argument is ignored; the only effect is the warning.
        logger.warn("This method has been deprecated and shouldn't be used anymore");
    }

    public Context getActivityContext() {
        return activityContext;
    }

    /**
     * 设置AppSecret的相关参数。
     * @param secretId appid
     * @param info1 信息 1
     * @param info2 信息 2
     * @param info3 信息 3
     * @param info4 信息 4
     */
    public void setAppSecret(long secretId, long info1, long info2, long info3, long info4) {
        // Both values are plain decimal numbers joined with no separator. For example, secretId 7
        // with info 12, 3, 45, 6 gives appSecretId "7" and appSecret "123456". This replaces any
        // secret passed to a constructor.
        this.appSecretId = Utils.formatString("%d", secretId);
        this.appSecret = Utils.formatString("%d%d%d%d", info1, info2, info3, info4);
    }

    /**
     * 设置深层连接的组件。
     * @param deepLinkComponent 自定义深链接组件
     */
    public void setDeepLinkComponent(Class deepLinkComponent) {
        this.deepLinkComponent = deepLinkComponent;
    }

    /**
     * 设置默认跟踪器。
     * @param defaultTracker 默认跟踪器的名称
     */
    public void setDefaultTracker(String defaultTracker) {
        this.defaultTracker = defaultTracker;
    }

    /**
     * 设置延迟启动的时间。
     * @param delayStart 延迟启动时间
     */
    public void setDelayStart(double delayStart) {
        this.delayStart = delayStart;
    }

    /**
     * 设置设备是否已知。
     * @param deviceKnown 设备是否已知
     */
    public void setDeviceKnown(boolean deviceKnown) {
        this.deviceKnown = deviceKnown;
    }

    /**
     * 启用本地事件缓存。
     * @param eventBufferingEnabled 启用本地事件缓存，null 视为 false
     */
    public void setEventBufferingEnabled(Boolean eventBufferingEnabled) {
        this.eventBufferingEnabled = eventBufferingEnabled == null ? false : eventBufferingEnabled.booleanValue();
    }

    /**
     * 设置外部设备ID。
     * @param externalDeviceId 外部设备ID
     */
    public void setExternalDeviceId(String externalDeviceId) {
        this.externalDeviceId = externalDeviceId;
    }

    /**
     * 设置日志的详细程度。
     * @param level 日志级别
     */
    public void setLogLevel(LogLevel level) {
        // Uses the env captured at construction, so the production flag passed to the logger
        // follows the constructor's environment, not the level chosen here.
        applyLogLevel(level,env);
    }

    /**
     * 设置是否需要成本数据。
     * @param needsCost 是否需要成本数据
     */
    public void setNeedsCost(boolean needsCost) {
        this.needsCost = needsCost;
    }

    /**
     * 设置预安装文件的路径。
     * @param preinstallFilePath 预安装文件的路径
     */
    public void setPreinstallFilePath(String preinstallFilePath) {
        this.preinstallFilePath = preinstallFilePath;
    }

    /**
     * 设置是否启用预安装跟踪。
     * @param enabled 如果 true，则启用
     */
    public void setPreinstallTrackingEnabled(boolean enabled) {
        this.preinstallTrackingEnabled = enabled;
    }

    /**
     * 设置当前进程名称。
     * @param processName 当前进程名称
     */
    public void setProcessName(String processName) {
        this.processName = processName;
    }

    /**
     * 设置用户代理。
     * @param userAgent 用户代理
     */
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * 设置是否在后台发送事件。
     * @param sendInBackground 是否在后台发送事件
     */
    public void setSendInBackground(boolean sendInBackground) {
        this.sendInBackground = sendInBackground;
    }

    /**
     * 设置SDK前缀。
     * @param sdkPrefix SDK前缀
     */
    public void setSdkPrefix(String sdkPrefix) {
        this.sdkPrefix = sdkPrefix;
    }
}
