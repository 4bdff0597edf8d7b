package com.pririzo.core.logger;

import android.util.Log;

/**
 * Log levels with their android.util.Log priority. SUPRESS lets nothing through.
 */
public enum LogLevel {
    DEBUG(Log.DEBUG), INFO(Log.INFO), WARN(Log.WARN), ERROR(Log.ERROR), SUPRESS(Integer.MAX_VALUE);

    final int androidLogLevel;

    LogLevel(int androidLogLevel) {
        this.androidLogLevel = androidLogLevel;
    }
}
