/*
 * Keeps one process-wide login session: init stores the app id, key and context and restores the
 * last saved login response from local data. Login calls build a request, run its create() step,
 * post it as JSON with the current token as a header, and on success replace and persist the
 * stored response before calling back. quickLogin and silentLogin first revalidate the saved
 * token, then fall back to the login dialog or to a plain account-create request. SMS,
 * phone-binding and real-name calls read and update the same stored response, and successful
 * logins then notify YHRealNameManager.
 */
package com.pririzo.loginlib;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pririzo.core.YHCore;
import com.pririzo.core.YHUtils;
import com.pririzo.core.device.DeviceInfo;
import com.pririzo.core.tools.HTTPTools;
import com.pririzo.core.tools.response.HttpDataResponse;
import com.pririzo.core.tools.response.Result;
import com.pririzo.core.util.LocalData;
import com.pririzo.core.util.ResUtils;
import com.pririzo.core.util.Utils;
import com.pririzo.core.util.YHFactory;
import com.pririzo.loginlib.callback.YHCallback;
import com.pririzo.loginlib.callback.YHLoginCallback;
import com.pririzo.loginlib.callback.YHRealNameCallBack;
import com.pririzo.loginlib.callback.YHResultCallback;
import com.pririzo.loginlib.reqest.YHBaseRequest;
import com.pririzo.loginlib.reqest.YHBindPhoneRequest;
import com.pririzo.loginlib.reqest.YHLoginRequest;
import com.pririzo.loginlib.reqest.YHPhoneLoginRequest;
import com.pririzo.loginlib.reqest.YHRealConfigRequest;
import com.pririzo.loginlib.reqest.YHSmsRequest;
import com.pririzo.loginlib.reqest.YHTokenRequest;
import com.pririzo.loginlib.response.YHLoginResponse;
import com.pririzo.loginlib.response.YHRealConfigResponse;
import com.pririzo.loginlib.view.BoxDialog;
import com.pririzo.loginlib.view.LoginDialog;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton with a private constructor, so all state is reached through getInstance() or the
 * static token().
 */
public final class YHLogin {

    private static String TAG = "YH-" + "Login";

    /**
     * Created lazily by getInstance() and kept for the life of the process.
     */
    private static YHLogin instance;

    protected Context context;
    protected DeviceInfo deviceInfo;

    private String appId;
    private String appKey;
    /**
     * Passed to ResUtils.getBaseUrl on every URL build, so setDebug takes effect for the next
     * request rather than only after init.
     */
    private boolean debug = false;
    /**
     * Set only by init; loginByThird, quickLogin and silentLogin report "未初始化" through the
     * callback while it is false.
     */
    private boolean initialized = false;
    /**
     * Current session; null means not logged in. Token, user id, phone and bind state are all read
     * from it, and it is mirrored to local data under "userInfo"/"loginResponse".
     */
    private YHLoginResponse loginResponse;

    private YHLogin() {

    }

    /**
     * synchronized so two threads calling this for the first time cannot create two instances.
     */
    public static synchronized YHLogin getInstance() {
        if (instance == null) {
            instance = new YHLogin();
        }
        return instance;
    }

    /**
     * 获取token
     *
     * @return String|null
     */
    public static String token() {

        // Returns null until a login has succeeded or a saved response was restored by init.
        return getInstance().getToken();
    }

    /**
     * Each endpoint getter below joins this base with a fixed path, for example base +
     * "/api/game/v1/token/validate"; context must already be set by init.
     */
    private String getBaseUrl() {
        return ResUtils.getBaseUrl(context, debug);
    }

    protected String getLoginUrl() {
        return String.format("%s%s", getBaseUrl(), "/api/game/v1/account/create");
    }

    protected String getTokenUrl() {
        return String.format("%s%s", getBaseUrl(), "/api/game/v1/token/validate");
    }

    protected String getRealUrl() {
        return String.format("%s%s", getBaseUrl(), "/api/game/v1/account/realNameVerify");
    }

    protected String getRealConfigUrl() {
        return String.format("%s%s", getBaseUrl(), "/api/game/v1/config/realName");
    }

    protected String getSmsUrl() {
        return String.format("%s%s", getBaseUrl(), "/api/game/v1/smscode/send");
    }

    protected String getPhoneLoginUrl() {
        return String.format("%s%s", getBaseUrl(), "/api/game/v1/account/smsLogin");
    }

    protected String getBindUrl() {
        return String.format("%s%s", getBaseUrl(), "/api/game/v1/account/bindPhone");
    }

    /**
     * Revalidates the saved token. With no stored response, or when YHCore reports a random
     * account, it fails straight away with "没有token", which sends quickLogin and silentLogin into
     * their fallback branch.
     */
    private void loginByToken(Activity activity, YHLoginCallback loginCallback) {

        if (loginResponse != null && !YHCore.getInstance().isRandomAccount()) {
            sendLoginRequest(activity, new YHTokenRequest(appId, appKey, loginResponse.getToken(), activity), getTokenUrl(), loginCallback);
        } else {
            if(loginCallback != null) {
                loginCallback.onError(new Exception("没有token"));
            }
        }
    }

    /**
     * Shared by token, third-party and silent logins. The callback must be non-null because it is
     * called without a check. A server reply with isSuccess() false becomes an exception carrying
     * the server message.
     */
    private void sendLoginRequest(Activity activity, YHBaseRequest loginRequest, String postUrl, final YHLoginCallback callback) {

        try {
            // If create() throws, nothing is posted and the callback receives that exception.
            loginRequest.create();
        } catch (NoSuchAlgorithmException e) {
            callback.onError(e);
            e.printStackTrace();
            return;
        }

        String requestJson = new Gson().toJson(loginRequest);

        YHFactory.getLogger().debug(postUrl);
        YHFactory.getLogger().debug(requestJson);

        HTTPTools.post(postUrl, requestJson, getHeader(), new HttpDataResponse<Result<YHLoginResponse>>() {
            @Override
            public void onError(Exception exception) {
                callback.onError(exception);
                Log.d(TAG, "onError local");
            }

            @Override
            public void onSuccess(Result<YHLoginResponse> response) {
                if (response.isSuccess()) {
                    // Stored and saved before the callback runs, so getToken() inside the callback
                    // already returns the new token; the real-name check starts only after the
                    // callback returns.
                    loginResponse = response.getData();
                    saveLoginResponse();
                    callback.onSuccess(response.getData());
                    YHRealNameManager.getInstance().onLoginResponse(activity);
                } else {
                    callback.onError(new Exception(response.getMsg()));
                    Log.d(TAG, "onSuccess local");
                }
            }
        });
    }

    /**
     * Rejects when not logged in or when already bound (the error then includes the bound phone);
     * otherwise opens the login dialog in mode "1". On success it reports the phone held by the
     * stored loginResponse, not the data given to the dialog callback.
     */
    public void bindPhone(Activity activity, YHCallback cb) {

        if (loginResponse == null) {
            if (cb != null) {
                cb.onError(new Exception("未登录"));
            }
            return;
        }
        if (loginResponse.isBind()) {
            if (cb != null) {
                cb.onError(new Exception("账号已绑定:" + loginResponse.getPhone()));
            }
            return;
        }
        LoginDialog.showDialog(activity, "1", new YHLoginCallback() {
            @Override
            public void onError(Exception exception) {
                cb.onError(exception);
            }

            @Override
            public void onSuccess(YHLoginResponse data) {
                cb.onSuccess(loginResponse.getPhone());
            }
        });
    }

    /**
     * Writes an empty string rather than removing the key; loadLoginResponse treats empty as
     * nothing saved.
     */
    final void clearLoginResponse() {
        loginResponse = null;
        LocalData.setUserLocalData(context, "userInfo", "loginResponse", "");
    }

    /**
     * An empty or missing saved value leaves loginResponse unchanged, and so does a value that
     * fails to parse, which is only logged.
     */
    private void loadLoginResponse() {

        String savedJson = LocalData.getUserLocalData(context, "userInfo", "loginResponse", null);
        if (TextUtils.isEmpty(savedJson)) {
            Log.d(TAG, "loadLoginResponse: load is null");
            return;
        }
        try {

            loginResponse = new Gson().fromJson(savedJson, YHLoginResponse.class);
        } catch (Exception e) {
            Log.d(TAG, "loadLoginResponse error : load is null");
        }
    }

    private void saveLoginResponse() {
        // Does nothing when null, so logging out must go through clearLoginResponse to also blank
        // the saved copy.
        if (loginResponse == null) {
            return;
        }
        LocalData.setUserLocalData(context, "userInfo", "loginResponse", new Gson().toJson(loginResponse));
    }

    public String getAccountId() {
        if (loginResponse != null) {
            return loginResponse.getUserId();
        }
        return null;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Builds a new map on each call; the "token" header is added only while logged in, otherwise
     * the map is empty.
     */
    public Map<String, String> getHeader() {

        Map<String, String> header = new HashMap<>();
        if (getToken() != null) {
            header.put("token", getToken());
        }
        return header;
    }

    public YHLoginResponse getLoginResponse() {
        return loginResponse;
    }

    public String getToken() {
        if (loginResponse != null) {
            return loginResponse.getToken();
        }
        return null;
    }

    public void init(String appId, String appKey, Context context) {
        this.appId = appId;
        this.appKey = appKey;
        // context must be set before loadLoginResponse, which reads local data through it;
        // initialized is only set after the restore and device info lookup finish.
        this.context = context;
        loadLoginResponse();
        this.deviceInfo = YHCore.getInstance().getDeviceInfoObject(context, "");
        this.initialized = true;

        Log.d(TAG, "init: ");
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * Opens the login dialog in mode "0"; unlike the other entry points it does not check
     * initialized.
     */
    public void login(Activity activity, final YHLoginCallback callback) {

        LoginDialog.showDialog(activity, "0", callback);
    }

    public void loginByThird(Activity activity, String thirdPart, String thirdOpenId, JsonObject thirdExtra, final YHLoginCallback callback) {

        if (!initialized) {
            callback.onError(new Exception("未初始化"));
            return;
        }

        // An account-create request with the third-party fields set; silentLogin sends the same
        // request without them.
        YHLoginRequest loginRequest = new YHLoginRequest(appId, appKey, context);
        loginRequest.setThird_part(thirdPart);
        loginRequest.setThird_open_id(thirdOpenId);
        loginRequest.setThird_extra(thirdExtra);

        sendLoginRequest(activity, loginRequest, getLoginUrl(), callback);
    }

    /**
     * 获取实名认证后台配置
     *
     * @param callback
     */
    public void postRealNameConfig(final YHRealNameCallBack callback) {

        // postRealNameConfig: if create() throws, the error is only printed and the request is
        // still posted. Here the request object itself, not a Gson JSON string, is handed to
        // HTTPTools.post.
        YHBaseRequest realConfigRequest = new YHRealConfigRequest(appId, appKey);

        try {
            realConfigRequest.create();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        HTTPTools.post(getRealConfigUrl(), realConfigRequest, getHeader(), new HttpDataResponse<Result<YHRealConfigResponse>>() {

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }

            @Override
            public void onSuccess(Result<YHRealConfigResponse> data) {
                // With a null callback the reply is ignored; nothing is stored here, YHRealName
                // caches the config itself.
                if (callback != null) {
                    if (data.isSuccess()) {
                        YHRealConfigResponse response = data.getData();
                        callback.onSuccess(response);
                    } else {
                        callback.onError(new Exception(data.getMsg()));
                    }
                }
            }
        });
    }


    public void quickLogin(Activity activity, final YHLoginCallback loginCallback) {

        if (!initialized) {
            loginCallback.onError(new Exception("未初始化"));
            return;
        }
        // Any revalidation error, for any reason, falls back to the interactive login dialog.
        loginByToken(activity, new YHLoginCallback() {
            @Override
            public void onError(Exception exception) {
                login(activity, loginCallback);
            }

            @Override
            public void onSuccess(YHLoginResponse data) {

                // The session counts as taken over only when the server reports a non-empty online
                // device uuid that differs from this device's; an empty uuid counts as this
                // device.
                if (data.getOnlineData() != null
                        && !TextUtils.isEmpty(data.getOnlineData().getUuid())
                        && !data.getOnlineData().getUuid().equals(Utils.getUUID(activity))) {
                    // The device label uses the first non-empty of device name, hardware name and
                    // device type, and stays empty if all three are empty.
                    String info = "";
                    if (!TextUtils.isEmpty(data.getOnlineData().getDeviceName())) {
                        info += "，登录设备：" + data.getOnlineData().getDeviceName();
                    } else if (!TextUtils.isEmpty(data.getOnlineData().getHardWareName())) {
                        info += "，登录设备：" + data.getOnlineData().getHardWareName();
                    } else if (!TextUtils.isEmpty(data.getOnlineData().getDeviceType())) {
                        info += "，登录设备：" + data.getOnlineData().getDeviceType();
                    }

                    // Cleared before the dialog so that a later quickLogin finds no token and goes
                    // to the dialog instead of revalidating the same one.
                    clearLoginResponse();
                    BoxDialog.showDialog(activity, "登录失败", "该账号已经在其他地方登陆" + info, "切换账号", "退出", new YHResultCallback() {
                        @Override
                        public void onResult(String resultCode) {
                            // "yes" (switch account) reopens the login dialog with the same
                            // callback; any other result ends the process, and loginCallback is
                            // never called on that path.
                            if (resultCode.equals("yes")) {
                                login(activity, loginCallback);
                            } else {
                                System.exit(0);
                            }
                        }
                    });
                    return;
                }
                // The greeting shows the phone when the account is bound, otherwise the user id.
                String name = data.getUserId();
                if (data.isBind()) {
                    name = data.getPhone();
                }
                YHUtils.ToastShow(activity, "\t用户" + "\"" + name + "\"" + "，欢迎您！");
                loginCallback.onSuccess(data);

            }
        });
    }

    /**
     * 实名认证
     *
     * @param realName 真实姓名
     * @param idNumber 身份证号
     * @param callback 完成回调
     */
    public void realNameVerify(String realName, String idNumber, final YHLoginCallback callback) {

        // Only null is rejected; empty strings are sent to the server.
        if (realName == null || idNumber == null) {
            if (callback != null) {
                callback.onError(new Exception("用户信息为空"));
            }
            return;
        }
        if (loginResponse == null) {
            if (callback != null) {
                callback.onError(new Exception("未登录"));
            }
            return;
        }
        // The body is built with org.json and carries only idNumber, realName and appId; the
        // session token travels in the header from getHeader().
        JSONObject json = new JSONObject();
        try {
            json.put("idNumber", idNumber);
            json.put("realName", realName);
            json.put("appId", appId);
            HTTPTools.post(getRealUrl(), json.toString(), getHeader(), new HttpDataResponse<Result<YHLoginResponse>>() {

                @Override
                public void onError(Exception e) {

                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError(e);
                    }
                }

                @Override
                public void onSuccess(Result<YHLoginResponse> data) {

                    // On a successful reply the stored response is replaced, so later isVerified()
                    // and isAdult() reads come from the server's new data.
                    if (data.isSuccess()) {

                        Log.d(TAG, "real name bind success");
                        YHLoginResponse response = data.getData();
                        // Token and expiry are copied from the current login into the new
                        // response before it replaces the stored state, with or without a
                        // callback.
                        response.setExpire(loginResponse.getExpire());
                        response.setToken(loginResponse.getToken());
                        loginResponse = response;

                        saveLoginResponse();

                        if (callback != null) {
                            callback.onSuccess(loginResponse);
                        }
                    } else {
                        Log.e(TAG, data.getMsg());
                        if (callback != null) {
                            callback.onError(new Exception(data.getMsg()));
                        }
                    }
                }
            });
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    /**
     * 发送验证码
     *
     * @param phone
     * @param callback
     */
    public void sendSms(String phone, final YHCallback callback) {

        // As in postRealNameConfig, a create() failure is only printed and the request is still
        // sent.
        YHBaseRequest smsRequest = new YHSmsRequest(context, appId, appKey, phone);
        try {
            smsRequest.create();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        HTTPTools.post(getSmsUrl(), new Gson().toJson(smsRequest), getHeader(), new HttpDataResponse<Result<JsonObject>>() {

            @Override
            public void onError(Exception exception) {

                exception.printStackTrace();
                if (callback != null) {
                    callback.onError(exception);
                }
            }

            @Override
            public void onSuccess(Result<JsonObject> data) {

                // The server message is logged for both outcomes; on success the callback gets the
                // data JSON as a string.
                Log.d(TAG, data.getMsg());
                if (data.isSuccess()) {

                    callback.onSuccess(data.getData().toString());
                } else {
                    callback.onError(new Exception(data.getMsg()));
                }
            }
        });

    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void silentLogin(Activity activity, final YHLoginCallback loginCallback) {

        // Unlike quickLogin, a failed revalidation here never shows UI: it posts a fresh
        // account-create request and reports that result to the same callback.
        if (!initialized) {
            loginCallback.onError(new Exception("未初始化"));
            return;
        }
        loginByToken(activity, new YHLoginCallback() {
            @Override
            public void onError(Exception exception) {
                sendLoginRequest(activity, new YHLoginRequest(appId, appKey, context), getLoginUrl(), loginCallback);
            }

            @Override
            public void onSuccess(YHLoginResponse data) {
                loginCallback.onSuccess(data);
            }
        });
    }

    public void smsBindPhone(String phone, String code, final YHCallback callback) {

        // create() failure is only printed, and the bind request is still sent.
        YHBaseRequest bindRequest = new YHBindPhoneRequest(appId, appKey, phone, code);
        try {
            bindRequest.create();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        HTTPTools.post(getBindUrl(), new Gson().toJson(bindRequest), getHeader(), new HttpDataResponse<Result<String>>() {

            @Override
            public void onError(Exception exception) {

                exception.printStackTrace();
                if (callback != null) {
                    callback.onError(exception);
                }
            }

            @Override
            public void onSuccess(Result<String> data) {

                if (data.isSuccess()) {

                    // The bind is stored before the callback runs, so inside the callback
                    // loginResponse already shows the phone.
                    loginResponse.setBind(true);
                    loginResponse.setPhone(phone);
                    saveLoginResponse();
                    callback.onSuccess(data.getData());
                } else {
                    // Code 11001 with a live session appends the stored phone to the server
                    // message; every other failure passes the message unchanged.
                    if (data.getCode() == 11001 && loginResponse != null) {
                        callback.onError(new Exception(data.getMsg() + ":" + loginResponse.getPhone()));
                    } else {
                        callback.onError(new Exception(data.getMsg()));
                    }
                }
            }
        });

    }

    /**
     * 短信登录
     *
     * @param activity
     * @param phone
     * @param code
     * @param callback
     */
    public void smsLogin(Activity activity, String phone, String code, final YHLoginCallback callback) {

        // create() failure is only printed; the activity is handed to the request and later used
        // for the device uuid comparison.
        YHBaseRequest loginRequest = new YHPhoneLoginRequest(appId, appKey, phone, code, activity);
        try {
            loginRequest.create();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        HTTPTools.post(getPhoneLoginUrl(), new Gson().toJson(loginRequest), getHeader(), new HttpDataResponse<Result<YHLoginResponse>>() {

            @Override
            public void onError(Exception exception) {


                if (callback != null) {
                    callback.onError(exception);
                }
            }

            @Override
            public void onSuccess(Result<YHLoginResponse> data) {

                if (data.isSuccess()) {

                    YHLoginResponse response = data.getData();
                    // When the account is online on another device, the session is cleared but the
                    // callback still gets onSuccess with the response and the real-name manager is
                    // not notified, so callers must inspect getOnlineData() to tell the two cases
                    // apart.
                    if (response.getOnlineData() != null
                            && !TextUtils.isEmpty(response.getOnlineData().getUuid())
                            && !response.getOnlineData().getUuid().equals(Utils.getUUID(activity))) {

                        clearLoginResponse();

                        callback.onSuccess(data.getData());
                    } else {

                        // Same order as sendLoginRequest: store, save, call back, then start the
                        // real-name check.
                        YHLogin.getInstance().loginResponse = data.getData();
                        YHLogin.getInstance().saveLoginResponse();
                        callback.onSuccess(data.getData());
                        YHRealNameManager.getInstance().onLoginResponse(activity);
                    }
                } else {
                    callback.onError(new Exception(data.getMsg()));
                }
            }
        });

    }

}
