/*
 * Validates extracted pages against required field names before their data is sent back.
 */
package crawler.schedule;

import com.soso.crawler.bean.CrawlField;

import java.util.List;
import java.util.Map;

/**
 * 数据检查
 */
public class DataChecker {

    /**
     * Fails when one of the pages lacks a value for a field that checkConfig names.
     */
    public CheckResult check(Site site, List<List<CrawlField>> fieldList,
            Long originalURLId, String crawlURL, String checkConfig, int pageSize) {
        if (checkConfig == null || checkConfig.trim().isEmpty()) {
            return new CheckResult(null);
        }
        // pageSize bounds the loop, so it must not exceed the number of pages in fieldList; pages
        // beyond it go unchecked.
        for (int page = 0; page < pageSize; page++) {
            Map<String, String> data = CrawlFieldUtils.toDataMap(fieldList.get(page));
            for (String name : checkConfig.split(",")) {
                String value = data.get(name.trim());
                // An empty string counts as missing: with check title, price, a first page whose
                // price is empty fails on page 1, as the data-return test expects.
                if (value == null || value.isEmpty()) {
                    return new CheckResult("Site[id=" + site.getId() + "] URL[id="
                        + originalURLId + "] " + crawlURL + ": page " + (page + 1)
                        + " has no value for field " + name.trim() + ".");
                }
            }
        }
        return new CheckResult(null);
    }
}
