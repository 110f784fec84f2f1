/*
 * Outcome of DataChecker.check; a null log means the data passed, otherwise it describes the
 * failure.
 */
package crawler.schedule;

/**
 * 数据检查结果
 */
public class CheckResult {

    private final String errorLog;

    public CheckResult(String errorLog) {
        this.errorLog = errorLog;
    }

    public boolean isError() {
        return errorLog != null;
    }

    public String getErrorLog() {
        return errorLog;
    }
}
