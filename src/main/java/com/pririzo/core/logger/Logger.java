/*
 * Filters each message by comparing its level with the set level in enum order. It then prints the
 * message under one tag, formatting only when parameters are given.
 */
package com.pririzo.core.logger;

import android.util.Log;

import com.pririzo.core.util.Utils;

/**
 * Writes to android.util.Log under one tag, dropping messages below the set level.
 */
public class Logger implements ILogger {
    private static final String TAG = "YH-SDK";

    /**
     * Starts at INFO, so debug messages are dropped until setLogLevel lowers the level.
     */
    private LogLevel logLevel = LogLevel.INFO;

    @Override
    public void setLogLevel(LogLevel logLevel, boolean isProductionEnvironment) {
        this.logLevel = logLevel;
    }

    @Override
    public void debug(String message, Object... parameters) {
        log(LogLevel.DEBUG, message, parameters);
    }

    @Override
    public void info(String message, Object... parameters) {
        log(LogLevel.INFO, message, parameters);
    }

    @Override
    public void warn(String message, Object... parameters) {
        log(LogLevel.WARN, message, parameters);
    }

    @Override
    public void error(String message, Object... parameters) {
        log(LogLevel.ERROR, message, parameters);
    }

    private void log(LogLevel level, String message, Object... parameters) {
        // The enum order DEBUG < INFO < WARN < ERROR < SUPRESS decides. With SUPRESS set, even
        // ERROR ranks lower and is dropped.
        if (level.compareTo(logLevel) < 0) {
            return;
        }
        Log.println(level.androidLogLevel, TAG, parameters.length == 0 ? message : Utils.formatString(message, parameters));
    }
}
