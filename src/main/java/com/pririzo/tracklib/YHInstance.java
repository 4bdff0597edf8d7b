/*
 * Acts as the single entry point a host app calls. It forwards login, payment, channel and
 * deep-link calls to YHLogin, YHPayment and YHCore. It turns logins, purchases and ad callbacks
 * into YHEvent objects recorded through an IActivityHandler. onCreate must run first: it stores
 * the config, creates the handler, starts the external analytics adapter, sends the opening
 * events, asks YHHeart for its interval and initialises login and payment. Activity start and stop
 * calls go to YHHeart, which runs heartbeats between them.
 */
package com.pririzo.tracklib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.pririzo.core.YHCore;
import com.pririzo.core.device.DeviceInfo;
import com.pririzo.core.util.ResUtils;
import com.pririzo.core.util.YHFactory;
import com.pririzo.loginlib.YHLogin;
import com.pririzo.loginlib.callback.YHCallback;
import com.pririzo.loginlib.callback.YHLoginCallback;
import com.pririzo.loginlib.view.RealNameDialog;
import com.pririzo.paylib.YHPayment;
import com.pririzo.paylib.event.YHConsumeCallback;
import com.pririzo.paylib.event.YHHttpCallback;
import com.pririzo.paylib.event.YHPayCallback;
import com.pririzo.tracklib.external.RangersAppLogAdpter;
import com.pririzo.tracklib.listener.IActivityHandler;

import java.util.Map;

import org.json.JSONObject;

public final class YHInstance {

    private static YHInstance instance;
    /**
     * Null until onCreate. While it is null, trackEvent only logs an error, and getSSid needs it
     * to be set.
     */
    private IActivityHandler activityHandler;
    private DeviceInfo deviceInfo;

    private YHConfig config;
    /**
     * Copied into each config in onCreate as instanceDeviceKnown and instanceTrackingFlag; this
     * class assigns them nowhere else.
     */
    private Boolean deviceKnownFlag = null;
    private boolean trackingFlag = false;

    private YHInstance(){ }

    private void initRangersAppLog(){
        try {
            // The adapter is initialised only when this string resource holds something other than
            // empty or the literal "null". Any exception is logged and swallowed so onCreate
            // carries on. It calls getSSid, so it must run after the handler is created.
            String appId = ResUtils.getString(config.appContext,"RangersAppLog_AppId");
            if (!TextUtils.isEmpty(appId) && !appId.equals("null")) {
                RangersAppLogAdpter.getInstance().Init(config.appContext,config.appKey,appId,getSSid(),YHConfig.ENVIRONMENT_SANDBOX.equals(config.env));
            }
        }catch (Exception e){
            Log.e("YH-Track","init RangersAppLog err: " + e.getMessage());
        }
    }

    private void trackTypedEvent(String type,String eventName,Map<String,String> data){
        YHEvent event = new YHEvent(eventName);
        // Every entry of data becomes a callback parameter, and "type" is added last. For example,
        // onBannerAd("x", {"unit":"a"}) records "on_banner" with unit=a and type=x. An empty map
        // yields only type.
        for (String k : data.keySet()){
            event.addCallbackParameter(k,data.get(k));
        }
        event.addCallbackParameter("type",type);
        trackEvent(event);
    }

    public static synchronized YHInstance getInstance() {
        if (instance == null) {
            instance = new YHInstance();
        }
        return instance;
    }
    public void addPayment(String channelId) {
        YHPayment.getInstance().addPayment(channelId);
    }

    public void bindPhone(Activity activity, YHCallback callback){
        YHLogin.getInstance().bindPhone(activity,callback);
    }
    public void consume(String orderId,YHConsumeCallback callback) {
        YHPayment.getInstance().consume(orderId,callback);
    }
    public JSONObject getAppTag(Context context) {
        // Replaces the cached deviceInfo on every call, passing an empty string as the second
        // argument.
        deviceInfo = YHCore.getInstance().getDeviceInfoObject(context,"");
        return deviceInfo.appTag;
    }
    public String getChannel(Context context) {
        return YHCore.getInstance().getChannel(context);
    }
    public String getDeepLink() {
        return YHCore.getInstance().getDeepLink();
    }
    public String getSSid() {
        return activityHandler.getSSid();
    }
    public String getSdkVersion() {
        return YHCore.getInstance().getSdkVersion();
    }
    protected YHConfig getYhConfig() {
        return config;
    }
    public boolean isRandomAccount() {
        return YHCore.getInstance().isRandomAccount();
    }
    public void login(Activity activity, YHLoginCallback callback) {
        // Every login entry point records "enter_login" before delegating, so the event is tracked
        // before the login flow starts.
        YHEvent event = new YHEvent("enter_login");
        getInstance().trackEvent(event);
        YHLogin.getInstance().login(activity,callback);
    }
    public void loginByThird(Activity activity, String thirdPart, String thirdOpenId, JsonObject thirdExtra, YHLoginCallback callback) {
        YHEvent event = new YHEvent("enter_login");
        getInstance().trackEvent(event);
        YHLogin.getInstance().loginByThird(activity,thirdPart, thirdOpenId,thirdExtra,callback);
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        YHPayment.getInstance().onActivityResult(requestCode,resultCode,data);
    }
    public void onBannerAd(String adType, Map<String,String> data) {
        trackTypedEvent(adType,"on_banner",data);
    }
    public void onCreate(YHConfig yhConfig) {
        // A null config is logged and the method returns without changing any state.
        if (yhConfig == null) {
            YHFactory.getLogger().error("YHConfig missing");
            return;
        }
        long startTime = System.currentTimeMillis();
        yhConfig.instanceDeviceKnown = deviceKnownFlag;
        yhConfig.instanceTrackingFlag = trackingFlag;

        // Order matters. The config is stored before the handler and YHHeart read it. The handler
        // exists before initRangersAppLog calls getSSid and before the first events are tracked.
        config = yhConfig;
        activityHandler = ActivityHandler.getInstance(yhConfig);
        initRangersAppLog();

        YHEvent appInitEvent = new YHEvent("app_init");
        getInstance().trackEvent(appInitEvent);
        // Asynchronous request; on success YHHeart restarts its timer with the server's interval.
        YHHeart.getInstance().getInterval();

        YHEvent event = new YHEvent("app_open");
        getInstance().trackEvent(event);


        YHLogin.getInstance().init(yhConfig.appKey,yhConfig.appSecret,yhConfig.appContext);
        // Login debug mode is on for every environment except exactly "production", while payment
        // gets its sandbox flag only for exactly "sandbox". An unknown string therefore gives
        // debug login with non-sandbox payment.
        YHLogin.getInstance().setDebug(!YHConfig.ENVIRONMENT_PRODUCTION.equals(yhConfig.env));
        // Payment receives the activity context kept by YHConfig, not the application context.
        YHPayment.getInstance().init(yhConfig.appKey,yhConfig.appSecret,yhConfig.activityContext,YHConfig.ENVIRONMENT_SANDBOX.equals(yhConfig.env));
        long elapsedMs = System.currentTimeMillis() - startTime;
        Log.d("YH-Track","init 运行时间 : "  + elapsedMs + "(ms)");
    }
    public void onInterAd(String adType, Map<String,String> data) {
        trackTypedEvent(adType,"on_inter",data);
    }
    public void onNativeAd(String adType, Map<String,String> data) {
        trackTypedEvent(adType,"on_native",data);
    }
    public void onPayEvent(boolean isSuccess, boolean isTest, String contentId, String currencyAmount,String paymentChannel,String orderNo) {
        // Short form: currency "rmb", quantity 1, and no content name or type.
        onPayEvent(isSuccess,isTest,contentId,"rmb",currencyAmount,1,null,null,paymentChannel,orderNo);
    }
    public void onPayEvent(boolean isSuccess, boolean isTest, String contentId,String currency, String currencyAmount,int contentNum,String contentName,String contentType, String paymentChannel,String orderNo){
        YHEvent payEvent = new YHEvent("purchase");
        // Booleans become "yes"/"no" strings, and the quantity is added as an Integer. The four
        // optional fields below are added only when non-null and non-empty. So
        // onPayEvent(true,false,"c1","rmb","6",1,null,"",null,"o9") sends order_no and none of the
        // other three.
        payEvent.addCallbackParameter("is_success",isSuccess ? "yes" : "no");
        payEvent.addCallbackParameter("content_id",contentId);
        payEvent.addCallbackParameter("currency",currency);
        payEvent.addCallbackParameter("currency_amount",currencyAmount);
        payEvent.addCallbackParameter("content_num",Integer.valueOf(contentNum));
        payEvent.addCallbackParameter("is_test",isTest ? "yes" : "no");
        if (!TextUtils.isEmpty(contentName)){
            payEvent.addCallbackParameter("content_name",contentName);
        }
        if (!TextUtils.isEmpty(contentType)){
            payEvent.addCallbackParameter("content_type",contentType);
        }
        if (!TextUtils.isEmpty(paymentChannel)){
            payEvent.addCallbackParameter("payment_channel",paymentChannel);
        }
        if (!TextUtils.isEmpty(orderNo)){
            payEvent.addCallbackParameter("order_no",orderNo);
        }
        getInstance().trackEvent(payEvent);
    }
    public void onResume(Activity activity) {
    }
    public void onRewardAd(String adType, Map<String,String> data) {
        trackTypedEvent(adType,"on_reward",data);
    }

    public void onSplashAd(String adType, Map<String,String> data) {
        trackTypedEvent(adType,"on_splash",data);
    }

    public void onStart(final Activity activity) {
        // Starts or restarts the heartbeat timer, which sends one heartbeat immediately.
        YHHeart.getInstance().onStart(activity);
    }
    public void onStop(final Activity activity) {
        // Stops heartbeats until the next onStart.
        YHHeart.getInstance().onStop(activity);
    }

    public void pay(Activity activity,String channelId, String productId,boolean consumable, String extra, String payload, YHPayCallback callback) {
        YHPayment.getInstance().pay(activity,channelId, productId,consumable, extra,payload,callback);
    }
    public void pay(Activity activity,String productId,boolean consumable,String payload, YHPayCallback callback) {
        // This variant passes an empty extra.
        YHPayment.getInstance().pay(activity,productId,consumable,"",payload,callback);
    }
    public void quickLogin(Activity activity,YHLoginCallback callback) {
        YHEvent event = new YHEvent("enter_login");
        getInstance().trackEvent(event);
        YHLogin.getInstance().quickLogin(activity,callback);
    }
    public void randomAccount() {
        YHCore.getInstance().randomAccount();
    }
    public void realName(Activity activity, boolean force) {
        if (force) {
            RealNameDialog.force(activity);
        }else{
            RealNameDialog.show(activity);
        }
    }
    public void realNameVerify(String name, String idCardNo,YHLoginCallback callback) {
        YHLogin.getInstance().realNameVerify(name,idCardNo,callback);
    }

    public void setDeepLink(String deepLink) {
        YHCore.getInstance().setDeepLink(deepLink);
    }
    public void silentLogin(Activity activity,YHLoginCallback callback) {
        YHEvent event = new YHEvent("enter_login");
        getInstance().trackEvent(event);
        YHLogin.getInstance().silentLogin(activity,callback);
    }
    public void smsBindPhone(String phone, String verCode,YHCallback callback) {
        YHLogin.getInstance().smsBindPhone(phone, verCode,callback);
    }
    public void smsLogin(Activity activity,String phone, String verCode,YHLoginCallback callback) {
        YHEvent event = new YHEvent("enter_login");
        getInstance().trackEvent(event);
        YHLogin.getInstance().smsLogin(activity,phone, verCode,callback);
    }

    public void trackEvent(YHEvent event) {
        if (null != activityHandler) {
            // Without a handler the event is dropped after an error log, but the adapter delay
            // below still runs for non-heartbeat events.
            activityHandler.trackEvent(event);
        }else{
            Log.e("YH-Track","activityHandler is null");
        }
        // 心跳事件不触发延迟上报
        if (!event.eventName.equals("heartbeat")) {
            // Every tracked non-heartbeat event asks the adapter to delay its posting by 5000
            // again.
            RangersAppLogAdpter.getInstance().delayPostEvents(5000);
        }
    }
    public void verifyPayResult(Map<String, String> verifyParams, YHHttpCallback callback) {
        YHPayment.getInstance().verifyPayResult(verifyParams,callback);
    }
}
