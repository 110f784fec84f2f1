/*
 * Row count of a URL index; the data-return test expects the rows sent to be added to it.
 */
package crawler.schedule;

/**
 * URL索引
 */
public class UrlIndex {

    private final int countRows;

    public UrlIndex(int countRows) {
        this.countRows = countRows;
    }

    /**
     * 已记录的行数
     */
    public int getCountRows() {
        return countRows;
    }
}
