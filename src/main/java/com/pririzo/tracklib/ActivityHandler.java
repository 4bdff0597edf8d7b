/*
 * Keeps one process-wide handler whose track id is a random UUID made when the instance is built.
 * trackEvent builds an ordered body from the current config, the event and the install's UUID, and
 * posts it to the event-track path of the base URL that ResUtils picks, choosing the sandbox URL
 * when config.env is the sandbox environment. A failed post or a rejecting reply is only logged;
 * nothing is retried or reported back to the caller.
 */
package com.pririzo.tracklib;

import android.util.Log;

import com.google.gson.JsonObject;
import com.pririzo.core.tools.HTTPTools;
import com.pririzo.core.tools.response.HttpDataResponse;
import com.pririzo.core.tools.response.Result;
import com.pririzo.core.util.ResUtils;
import com.pririzo.core.util.Utils;
import com.pririzo.tracklib.listener.IActivityHandler;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Posts each event to the game server with the session's track id, made once per process.
 */
public class ActivityHandler implements IActivityHandler {
    private static final String TAG = "YH-ActivityHandler";
    private static ActivityHandler instance;

    private final String ssid = UUID.randomUUID().toString();
    private YHConfig config;

    /**
     * A later config replaces the earlier one; the track id stays.
     */
    public static synchronized ActivityHandler getInstance(YHConfig config) {
        if (instance == null) {
            instance = new ActivityHandler();
        }
        instance.config = config;
        return instance;
    }

    @Override
    public String getSSid() {
        return ssid;
    }

    @Override
    public void trackEvent(YHEvent event) {
        // LinkedHashMap keeps the keys in insertion order in the posted body.
        Map<String, Object> body = new LinkedHashMap<>();
        // Needs a non-null config from getInstance; a null config throws here.
        body.put("app", config.appKey);
        body.put("event", event.eventName);
        body.put("track_id", ssid);
        body.put("uuid", Utils.getUUID(config.appContext));
        // Unix seconds, e.g. 1,234,567 ms becomes 1,234.
        body.put("timestamp", System.currentTimeMillis() / 1000);
        // Copies the parameters so later addCallbackParameter calls on the event don't change the
        // map already handed to post.
        body.put("params", new LinkedHashMap<>(event.callbackParameters));
        String url = ResUtils.getBaseUrl(config.appContext, YHConfig.ENVIRONMENT_SANDBOX.equals(config.env)) + "/api/game/v1/event/track";
        HTTPTools.post(url, body, null, new HttpDataResponse<Result<JsonObject>>() {
            @Override
            public void onSuccess(Result<JsonObject> result) {
                // A reply that arrives but reports failure is logged with the server's message.
                if (!result.isSuccess()) {
                    Log.e(TAG, event.eventName + " not tracked: " + result.getMsg());
                }
            }

            @Override
            public void onError(Exception e) {
                Log.e(TAG, event.eventName + " not tracked: " + e.getMessage());
            }
        });
    }
}
