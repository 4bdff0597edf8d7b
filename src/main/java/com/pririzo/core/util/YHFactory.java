/*
 * Hands out one Logger, made when the class loads, to every caller.
 */
package com.pririzo.core.util;

import com.pririzo.core.logger.ILogger;
import com.pririzo.core.logger.Logger;

public class YHFactory {
    private static final ILogger logger = new Logger();

    public static ILogger getLogger() {
        return logger;
    }
}
