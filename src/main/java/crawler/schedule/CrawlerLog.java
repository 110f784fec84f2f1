/*
 * Info messages go to the java.util.logging logger named crawler, shared with ExceptionLogger.
 */
package crawler.schedule;

import java.util.logging.Logger;

/**
 * 爬虫日志
 */
public final class CrawlerLog {

    private static final Logger LOGGER = Logger.getLogger("crawler");

    public static void info(String message) {
        LOGGER.info(message);
    }
}
