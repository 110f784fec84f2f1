/*
 * Crawl site by id; DataChecker writes the id into error logs.
 */
package crawler.schedule;

/**
 * 采集网站
 */
public class Site {

    private final Long id;

    public Site(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
