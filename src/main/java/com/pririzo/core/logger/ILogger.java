/*
 * Leveled logging with format parameters, and a level setter that also takes a production flag.
 */
package com.pririzo.core.logger;

public interface ILogger {
    void debug(String message, Object... parameters);

    void info(String message, Object... parameters);

    void warn(String message, Object... parameters);

    void error(String message, Object... parameters);

    void setLogLevel(LogLevel logLevel, boolean isProductionEnvironment);
}
