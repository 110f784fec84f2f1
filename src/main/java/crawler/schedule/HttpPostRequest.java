/*
 * Mutable holder that DataSender fills and HttpClient reads; the config is fixed at construction,
 * everything else is set afterwards.
 */
package crawler.schedule;

import java.util.Map;

/**
 * HTTP POST请求
 */
public class HttpPostRequest {

    private final HttpConfig config;

    private String url;

    /**
     * Held by reference, not copied; HttpClient iterates it, so it must be set before execute, and
     * each name may carry several values.
     */
    private Map<String, String[]> parameters;

    private String proxyHost;

    /**
     * Ignored by HttpClient unless proxyHost is non-empty.
     */
    private int proxyPort;

    /**
     * Sent base64-encoded as a basic Proxy-Authorization header when non-empty.
     */
    private String proxyAuth;

    public HttpPostRequest(HttpConfig config) {
        this.config = config;
    }

    public HttpConfig getConfig() {
        return config;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String[]> getParameters() {
        return parameters;
    }

    public void setParameters(Map<String, String[]> parameters) {
        this.parameters = parameters;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public String getProxyAuth() {
        return proxyAuth;
    }

    public void setProxyAuth(String proxyAuth) {
        this.proxyAuth = proxyAuth;
    }
}
