/*
 * Fixed HTTP settings with no setters: timeouts in milliseconds, 10 s to connect and 30 s to read,
 * and UTF-8 for form and body.
 */
package crawler.schedule;

/**
 * HTTP配置
 */
public class HttpConfig {

    private int connectTimeout = 10000;

    private int readTimeout = 30000;

    private String charset = "UTF-8";

    public static HttpConfig getDefault() {
        return new HttpConfig();
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public String getCharset() {
        return charset;
    }
}
