/*
 * Static entry points for the tracking and login SDK, all working through the YHInstance
 * singleton. init builds a production or sandbox YHConfig and starts the tracker. realNameVerify
 * runs a silent login on the main thread and keeps retrying it while it fails. trackEvent turns a
 * JSON string into callback parameters on a YHEvent and then sends the event.
 */
package com.pririzo.tracklib.unity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pririzo.loginlib.callback.YHLoginCallback;
import com.pririzo.loginlib.response.YHLoginResponse;
import com.pririzo.tracklib.YHConfig;
import com.pririzo.tracklib.YHEvent;
import com.pririzo.tracklib.YHInstance;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class YHUnity {
    static String logTag = "YH-Unity";

    public static void init(Context context, String appID, String appSecret, boolean debug) {
        // The debug flag only chooses the environment: true selects sandbox, and false keeps
        // production.
        String mode = YHConfig.ENVIRONMENT_PRODUCTION;
        if (debug) {
            mode = YHConfig.ENVIRONMENT_SANDBOX;
        }
        YHConfig config = new YHConfig(context, appID, appSecret, mode);
        YHInstance.getInstance().onCreate(config);
    }

    public static String getChannel(Context context) {
        return YHInstance.getInstance().getChannel(context);
    }

    //调起实名验证
    public static void realNameVerify(Activity activity) {
        // The login is posted to the main looper, so it runs on the UI thread whichever thread
        // calls this method.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                YHInstance.getInstance().silentLogin(activity, new YHLoginCallback() {
                    @Override
                    public void onError(Exception e) {
                        Log.d(logTag, "实名认证调用失败");
                        e.printStackTrace();
                        // Each failure schedules a full retry after 1000 * 30 = 30000 ms. Retries
                        // have no limit, so one runs every 30 seconds for as long as the login
                        // keeps failing.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(logTag, "重新拉起实名认证");
                                realNameVerify(activity);
                            }
                        }, 1000 * 30);
                    }

                    @Override
                    public void onSuccess(YHLoginResponse yhLoginResponse) {
                        Log.d(logTag, "实名认证调用成功");
                    }
                });
            }
        });
    }

    //投放事件，参数需要为自定义字段及值，json字符串
    public static void trackEvent(String name, String params) {
        YHEvent event = new YHEvent(name);
        try {
            // A null params string sends the event with no callback parameters. Malformed JSON
            // throws in the JSONObject constructor before any key is added, so the event is still
            // sent, just without parameters.
            if (params != null) {
                JSONObject jsonObject = new JSONObject(params);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Values keep the JSON type that get returns, such as a string, number,
                    // boolean or nested object.
                    event.addCallbackParameter(key, jsonObject.get(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        YHInstance.getInstance().trackEvent(event);

    }
}
