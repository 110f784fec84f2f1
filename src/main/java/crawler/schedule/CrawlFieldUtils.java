/*
 * Helpers over extracted fields: cut over-long values in place to the context's limit, and turn
 * one page's fields into a name-to-value map, as DataChecker does before testing required names.
 */
package crawler.schedule;

import com.soso.crawler.bean.CrawlField;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 采集字段工具
 */
public final class CrawlFieldUtils {

    /**
     * 字段长度检查: cuts each value longer than the context's maximum field length.
     */
    public static void checkFieldLength(CrawlerContext context, List<List<CrawlField>> fieldList) {
        int maxLength = context.getMaxFieldLength();
        for (List<CrawlField> fields : fieldList) {
            for (CrawlField field : fields) {
                // Null values are skipped; with maxLength 5 the 11-character value Hello world
                // becomes Hello, as the data-return test expects.
                if (field.getValue() != null && field.getValue().length() > maxLength) {
                    CrawlerLog.info("Field " + field.getName() + " cut from "
                        + field.getValue().length() + " to " + maxLength + " characters.");
                    field.setValue(field.getValue().substring(0, maxLength));
                }
            }
        }
    }

    /**
     * Maps field name to value, in page order.
     */
    public static Map<String, String> toDataMap(List<CrawlField> fields) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (CrawlField field : fields) {
            // A duplicate name overwrites the earlier value but keeps the position of its first
            // occurrence.
            map.put(field.getName(), field.getValue());
        }
        return map;
    }
}
