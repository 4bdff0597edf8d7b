package com.pririzo.tracklib;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An event to track: its name and the parameters sent with it.
 */
public class YHEvent {
    public String eventName;
    final Map<String, Object> callbackParameters = new LinkedHashMap<>();

    public YHEvent(String eventName) {
        this.eventName = eventName;
    }

    /**
     * A repeated key keeps the last value.
     */
    public void addCallbackParameter(String key, Object value) {
        callbackParameters.put(key, value);
    }
}
