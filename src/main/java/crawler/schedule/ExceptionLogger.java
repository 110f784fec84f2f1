/*
 * Logs a throwable at SEVERE with its stack trace to the logger named crawler.
 */
package crawler.schedule;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 异常日志
 */
public final class ExceptionLogger {

    private static final Logger LOGGER = Logger.getLogger("crawler");

    public static void log(Throwable e) {
        LOGGER.log(Level.SEVERE, e.toString(), e);
    }
}
