/*
 * Serialises rows with Gson in list and map order, e.g. one JSON object per page of field values.
 */
package crawler.schedule;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

/**
 * 消息体构造
 */
public final class MessageBuilder {

    /**
     * The rows as a JSON array of objects.
     */
    public static String build(List<Map<String, String>> rows) {
        return new Gson().toJson(rows);
    }
}
