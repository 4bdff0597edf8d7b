package com.pririzo.tracklib.listener;

import com.pririzo.tracklib.YHEvent;

public interface IActivityHandler {
    void trackEvent(YHEvent event);

    /**
     * The session's track id.
     */
    String getSSid();
}
