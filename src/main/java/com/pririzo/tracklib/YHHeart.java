/*
 * Sends periodic "heartbeat" tracking events through YHInstance, using one java.util.Timer held by
 * a lazily created singleton. The period starts at 20 seconds. getInterval replaces it with the
 * server's value and restarts the timer at once. onStart restarts the timer and onStop cancels it.
 * The base URL and app key come from the config stored by YHInstance.onCreate, so that must run
 * first.
 */
package com.pririzo.tracklib;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pririzo.core.util.ResUtils;
import com.pririzo.core.util.YHFactory;
import com.pririzo.core.tools.HTTPTools;
import com.pririzo.core.tools.response.HttpDataResponse;
import com.pririzo.core.tools.response.Result;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class YHHeart {
    String  baseUrl = "";
    /**
     * Seconds between heartbeats; onStart reuses the last value received from the server.
     */
    private int interval = 20;
    private static YHHeart instance;
    private Timer heartTimer;

    private String buildIntervalUrl() {
        return String.format("%s%s", getBaseUrl(),  "/api/game/v1/heartbeat/getinterval");
    }

    public static synchronized YHHeart getInstance() {
        if (instance == null) {
            instance = new YHHeart();
        }
        return instance;
    }

    // 按给定秒数周期发送心跳事件
    void scheduleHeartbeat(int intervalSeconds) {
        YHFactory.getLogger().debug("createHeartEventTimer");
        // Cancelling before replacing the field stops the previous timer, so no orphaned timer
        // keeps firing.
        cancelHeartTimer();
        heartTimer = new Timer();
        heartTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    YHEvent event = new YHEvent("heartbeat");
                                    YHInstance.getInstance().trackEvent(event);
                                }
                            }
                ,
                0, intervalSeconds * 1000);
    }
    void cancelHeartTimer() {
        if (heartTimer != null) {
            heartTimer.cancel();
            // Nulling the field makes repeated cancels do nothing and lets the next schedule start
            // a fresh Timer.
            heartTimer.purge();
            heartTimer = null;
        }
    }

    protected String getBaseUrl() {
        // Resolved once and cached. The sandbox URL is chosen only when env is exactly "sandbox".
        if (TextUtils.isEmpty(baseUrl)) {
            YHConfig yhConfig = YHInstance.getInstance().getYhConfig();
            baseUrl = ResUtils.getBaseUrl(yhConfig.appContext,YHConfig.ENVIRONMENT_SANDBOX.equals(yhConfig.env));
        }
        return baseUrl;
    }

    public void getInterval() {
        Map<String,String> body = new HashMap<>();
        // The request body is the JSON object {"app": <appKey>}.
        body.put("app",YHInstance.getInstance().getYhConfig().appKey);
        HTTPTools.post(buildIntervalUrl(), new Gson().toJson(body), null, new HttpDataResponse<Result<JsonObject>>() {
            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onSuccess(Result<JsonObject> result) {
                if (result.isSuccess()) {
                    // The "interval" element's text is parsed, so a numeric 30 sets a 30-second
                    // period. The timer then restarts and fires at once.
                    interval =  Integer.parseInt(result.getData().get("interval").toString());
                    YHFactory.getLogger().info(":::" + interval);
                    cancelHeartTimer();
                    scheduleHeartbeat(interval);
                }else{
                    YHFactory.getLogger().error("getInterval : " + result.getMsg());
                }
            }
        });
    }

    public void onStart(final Activity activity) {

        cancelHeartTimer();
        scheduleHeartbeat(interval);
    }
    public void onStop(final Activity activity) {
        cancelHeartTimer();
    }
    public void onResume(final Activity activity) {

    }
}
