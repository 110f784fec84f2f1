/*
 * Target URL and extra named parameters of a callback; DataSender merges these parameters into its
 * form before the send-specific ones.
 */
package crawler.schedule;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 回调请求: the callback URL and its parameters, in the order added
 */
public class CallbackRequest {

    private final String url;

    private final Map<String, String> parameters = new LinkedHashMap<String, String>();

    public CallbackRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void addParameter(String name, String value) {
        // A repeated name replaces the earlier value but keeps its first position.
        parameters.put(name, value);
    }

    public Map<String, String> getParameters() {
        return parameters;
    }
}
