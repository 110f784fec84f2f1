/*
 * Merges callback parameters into a single-valued form and hands it to the context's HttpClient
 * with proxy settings read at send time; the response body comes back as a string.
 */
package crawler.schedule;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据发送: posts the request's parameters and params as a form.
 */
public class DataSender {

    private final CrawlerContext context;

    public DataSender(CrawlerContext context) {
        this.context = context;
    }

    public String send(CallbackRequest request, Map<String, String> params, String url)
            throws IOException {
        Map<String, String[]> form = new HashMap<String, String[]>();
        // Request parameters go in first and params second, so a name in both takes the value from
        // params; the HashMap keeps neither order.
        for (Map<String, String> map : Arrays.asList(request.getParameters(), params)) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                form.put(entry.getKey(), new String[] { entry.getValue() });
            }
        }
        HttpPostRequest httpPost = new HttpPostRequest(HttpConfig.getDefault());
        httpPost.setUrl(url);
        httpPost.setParameters(form);
        httpPost.setProxyHost(context.getProxyHost());
        httpPost.setProxyPort(context.getProxyPort());
        httpPost.setProxyAuth(context.getProxyAuth());
        return context.getHttpClient().execute(httpPost).getResponseBody();
    }
}
