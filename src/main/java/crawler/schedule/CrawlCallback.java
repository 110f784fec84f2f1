/*
 * Callback settings; only the check configuration is held, and DataChecker treats null or blank as
 * no check.
 */
package crawler.schedule;

/**
 * 回调配置
 */
public class CrawlCallback {

    private final String checkConfig;

    public CrawlCallback(String checkConfig) {
        this.checkConfig = checkConfig;
    }

    /**
     * 检查配置: the comma-separated names of the fields every page must have a value for
     */
    public String getCheckConfig() {
        return checkConfig;
    }
}
