/*
 * Connects the app's base service lifecycle to the tracking, login and phone-binding SDK.
 * onApplicationCreate stores the release channel. onCreate sends server URLs to native code and
 * derives the app id; createSDK then starts tracking once per process, and checkDay records
 * whether today differs from the last saved day. The static flag isRunning, set in createSDK,
 * enables lifecycle forwarding and the IsInit check that YHSDKAdapter uses, while isInit, set in
 * initSDK, lets Login proceed. Every successful or failed login ends in onLoginSucceedCallback or
 * onLoginFailedCallback.
 */
package com.pririzo.yhtracklib;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.pririzo.AppActivity;
import com.pririzo.baseservice.BaseAppService;
import com.pririzo.config.AppInfoUtils;
import com.pririzo.loginlib.YHLogin;
import com.pririzo.loginlib.callback.YHCallback;
import com.pririzo.loginlib.callback.YHLoginCallback;
import com.pririzo.loginlib.response.YHLoginResponse;
import com.pririzo.oaid.CoreTrack;
import com.pririzo.tracklib.YHConfig;
import com.pririzo.tracklib.YHInstance;
import com.pririzo.util.RUtil;
import com.pririzo.util.UserData;

import java.text.SimpleDateFormat;
import java.util.Date;

public class YHApp extends BaseAppService {
    private static final String TAG = "HG-YHApp";

    AppActivity mThisActivity;

    /**
     * These flags are static, so they outlive any single activity instance in the process;
     * createSDK uses isRunning to run only once.
     */
    static boolean isRunning;
    static boolean isInit;
    boolean openAccount = false;
    String appID = "null";
    /**
     * onRequestPermissionsResult checks for this request code, and a result carrying it runs
     * initSDK again.
     */
    static int REQUESTCODE = 1122;
    /**
     * checkDay sets this flag, and only loginAccount reads it.
     */
    boolean isNextDay = false;

    @Override
    public void onApplicationCreate(Application application) {
        try {
            // Any exception from the channel lookup is logged and swallowed, so application start
            // continues and app_channel keeps its previous value.
            String releaseChannel = YHSDKAdapter.getInstance().getChannel(application);
            UserData.setLocalData("app_channel", releaseChannel);
            Log.d(TAG, "app_channel: " + releaseChannel);
        } catch (Exception e) {
            Log.e(TAG, "set app_channel exception : " + e.getMessage());
        }
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        mThisActivity = (AppActivity) activity;
        if (baseConfig.isDebug()) {
            mThisActivity.SetKeyValue2NativeCode("game_server_url", RUtil.getInstance().GetMetaString("debug_server_url"));
            mThisActivity.SetKeyValue2NativeCode("game_cloud_url", RUtil.getInstance().GetMetaString("debug_cloud_url"));
        } else {
            mThisActivity.SetKeyValue2NativeCode("game_server_url", RUtil.getInstance().GetMetaString("game_server_url"));
            mThisActivity.SetKeyValue2NativeCode("game_cloud_url", RUtil.getInstance().GetMetaString("game_cloud_url"));
        }
        // replace removes every "yh" in the meta value, so "yh1001" becomes "1001".
        // YHSDKAdapter.GetAppId derives the same value.
        appID = RUtil.getInstance().GetMetaString("yhtrackId").replace("yh", "");
        Log.d(TAG, "onCreate: " + appID);

        // createSDK must run after appID is assigned, because initSDK builds the YHConfig from
        // appID.
        createSDK();
        checkDay();
    }

    @Override
    public boolean Login(Activity activity) {
        Log.d(TAG, "Login: isInit " + isInit);
        // Until initSDK has set isInit, this returns false without starting any login.
        if (!isInit) return false;
        // Account login is chosen only when the "account" string is exactly "on"; any other value
        // falls back to silent login.
        openAccount = RUtil.getInstance().getString(activity, "account").equals("on");
        if (openAccount) {
            loginAccount();
        } else {
            silentLogin();
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult: " + requestCode);
        // A further initSDK call builds a fresh config and calls YHInstance.onCreate again, while
        // isInit stays true.
        if (requestCode == REQUESTCODE) {
            initSDK();
        }
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        // Lifecycle events reach the tracker only after createSDK has set isRunning; onStart and
        // onStop use the same guard.
        if (isRunning) {
            YHInstance.getInstance().onResume(activity);
        }
    }

    @Override
    public void onStart(Activity activity) {
        super.onStart(activity);
        if (isRunning) {
            YHInstance.getInstance().onStart(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
        if (isRunning) {
            YHInstance.getInstance().onStop(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
    }

    protected static boolean IsInit() {
        // This reports isRunning, which createSDK sets before it calls initSDK, rather than the
        // isInit flag that Login checks.
        if (!isRunning) {
            Log.d(TAG, "tracklib: not init");
        }
        return isRunning;
    }

    @Override
    public int Priority() {
        return 1;
    }

    private void setUserToNative(String uid) {
        // Sends the login token, derived app id, user id, channel and app version name to the
        // native side, with true as the final argument.
        AppActivity.appActivity().setChannelUserInfo(YHLogin.getInstance().getToken(), appID, uid, YHInstance.getInstance().getChannel(AppActivity.appActivity()), AppInfoUtils.getVersionName(AppActivity.appActivity()),true);

    }

    //静默登录
    private void silentLogin() {
        Log.d(TAG, "loginQuick: ");
        YHInstance.getInstance().silentLogin(mThisActivity, new YHLoginCallback() {
            @Override
            public void onSuccess(YHLoginResponse yhLoginResponse) {
                Log.d(TAG, "登录onSuccess: " + yhLoginResponse.isBind() + " " + yhLoginResponse.toString());
                setUserToNative(yhLoginResponse.getUserId());
                onLoginSucceedCallback(yhLoginResponse.getUserId());
            }

            @Override
            public void onError(Exception e) {
                Log.e(TAG, "登录onError: " + e.getMessage());
                onLoginFailedCallback(e.getMessage());
            }
        });
    }

    //打开账号登录
    private void loginAccount() {
        Log.d(TAG, "loginAccount: ");
        YHInstance.getInstance().quickLogin(mThisActivity, new YHLoginCallback() {
            @Override
            public void onSuccess(YHLoginResponse yhLoginResponse) {
                Log.d(TAG, "登录onSuccess: " + yhLoginResponse.isBind());
                String uid = yhLoginResponse.getUserId();
                setUserToNative(yhLoginResponse.getUserId());
                // Binding is offered only for an unbound account when the saved day differed from
                // today. The first such case only clears the yh_login_firstOpen flag. Every path,
                // including bind success and bind failure, ends in onLoginSucceedCallback with the
                // same uid.
                if (!yhLoginResponse.isBind() && isNextDay) {
                    //首次打开绑定，跳过
                    if (UserData.getLocalData("yh_login_firstOpen", true)) {
                        UserData.setLocalData("yh_login_firstOpen", false);
                        onLoginSucceedCallback(uid);
                    } else {
                        //未绑定拉起绑定
                        mThisActivity.runOnUiThread(() -> {
                            // runOnUiThread opens the bind screen on the UI thread, whichever
                            // thread delivered the login callback.
                            YHInstance.getInstance().bindPhone(mThisActivity, new YHCallback() {
                                @Override
                                public void onSuccess(String response) {
                                    Log.d(TAG, "绑定 onSuccess: " + response);
                                    onLoginSucceedCallback(uid);
                                }

                                @Override
                                public void onError(Exception e) {
                                    Log.e(TAG, "绑定 onError: " + e.getMessage());
                                    onLoginSucceedCallback(uid);
                                }
                            });
                        });
                    }
                } else {
                    onLoginSucceedCallback(uid);
                }

            }

            @Override
            public void onError(Exception e) {
                Log.e(TAG, "登录onError: " + e.getMessage());
                onLoginFailedCallback(e.getMessage());
            }
        });
    }


    void createSDK() {
        // This guard makes the SDK start at most once per process, so a second onCreate, for
        // example from a recreated activity, returns here.
        if (isRunning) {
            return;
        }
        isRunning = true;

        Log.d(TAG, "Tracklib Start");

        CoreTrack.register(mThisActivity.getApplication());

        // When the launch intent carries a data URI, it is passed to the tracker as a deep link
        // and the activity result is set to RESULT_FIRST_USER.
        if (mThisActivity.getIntent() != null) {
            Uri uri = mThisActivity.getIntent().getData();
            if (uri != null) {
                Log.d(TAG, uri.toString());
                YHInstance.getInstance().setDeepLink(uri.toString());
                mThisActivity.setResult(Activity.RESULT_FIRST_USER);
            }
        }

        // Both branches call initSDK; the READ_PHONE_STATE permission state only changes which
        // line is logged.
        if (ActivityCompat.checkSelfPermission(mThisActivity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Tracklib: 已同意");
            initSDK();
        } else {
            Log.d(TAG, "Tracklib: 已拒绝");
            initSDK();
        }

    }

    void initSDK() {
        Log.d(TAG, "Tracklib init");

        // A production config is built first and is replaced by a sandbox config when the base
        // config is in debug mode.
        String mode = YHConfig.ENVIRONMENT_PRODUCTION;
        YHConfig config = new YHConfig(mThisActivity, appID, baseConfig.getAppSecret(), mode);
        if (baseConfig.isDebug()) {
            Log.d(TAG, "doEvent: is Debug");
            mode = YHConfig.ENVIRONMENT_SANDBOX;
            config = new YHConfig(mThisActivity, appID, baseConfig.getAppSecret(), mode);
        }

        Log.d(TAG, "doEvent: " + appID);
        YHInstance.getInstance().onCreate(config);

        isInit = true;
        Log.d(TAG, "init: success");
    }

    void checkDay() {
        Date date = new Date();
        // The yyyy-MM-dd string is the same for every launch on one calendar day. The saved day is
        // overwritten on every call, so only the first onCreate of a new day sees isNextDay true.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = format.format(date);
        String saveStr = UserData.getLocalData("sdk_day", "");
        isNextDay = !saveStr.equals(dateString);
        UserData.setLocalData("sdk_day", dateString);
    }
}
