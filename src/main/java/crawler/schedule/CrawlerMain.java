/*
 * Entry point: loads crawler.properties from the classpath, builds the context and starts the
 * minute-by-minute schedule check; main then returns while the executor's non-daemon thread keeps
 * the process running.
 */
package crawler.schedule;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 后台启动: builds the context from crawler.properties and starts the schedule module.
 */
public final class CrawlerMain {

    public static void main(String[] args) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = CrawlerMain.class.getResourceAsStream("/crawler.properties")) {
            properties.load(in);
        }
        new CrawlerContext(properties).getScheduleModule().start();
        CrawlerLog.info("Back end started.");
    }
}
