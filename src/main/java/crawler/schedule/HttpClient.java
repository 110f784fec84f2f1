/*
 * Posts a url-encoded form over HttpURLConnection, using the timeouts and charset of the request's
 * HttpConfig and an optional proxy with basic authentication, and returns the body decoded in the
 * same charset.
 */
package crawler.schedule;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.Map;

/**
 * HTTP客户端: sends a form-encoded POST, through the proxy when a proxy host is set.
 */
public class HttpClient {

    /**
     * A failed connection or a non-2xx answer is an IOException.
     */
    public HttpResponse execute(HttpPostRequest request) throws IOException {
        HttpConfig config = request.getConfig();
        Proxy proxy = Proxy.NO_PROXY;
        // A null or empty host means a direct connection; the port is only read when a host is
        // set.
        if (request.getProxyHost() != null && !request.getProxyHost().isEmpty()) {
            proxy = new Proxy(Proxy.Type.HTTP,
                new InetSocketAddress(request.getProxyHost(), request.getProxyPort()));
        }
        HttpURLConnection connection =
            (HttpURLConnection) new URL(request.getUrl()).openConnection(proxy);
        connection.setConnectTimeout(config.getConnectTimeout());
        connection.setReadTimeout(config.getReadTimeout());
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type",
            "application/x-www-form-urlencoded; charset=" + config.getCharset());
        if (request.getProxyAuth() != null && !request.getProxyAuth().isEmpty()) {
            // The auth string is base64-encoded as given, so for basic authentication it must
            // already be in user:password form.
            connection.setRequestProperty("Proxy-Authorization", "Basic "
                + Base64.getEncoder().encodeToString(
                    request.getProxyAuth().getBytes(config.getCharset())));
        }

        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String[]> entry : request.getParameters().entrySet()) {
            for (String value : entry.getValue()) {
                // Null values are dropped, each array element becomes its own pair so a name with
                // two values appears twice, and the ampersand goes before every pair but the
                // first, e.g. a=1&b=2.
                if (value != null) {
                    form.append(form.length() == 0 ? "" : "&")
                        .append(URLEncoder.encode(entry.getKey(), config.getCharset()))
                        .append('=')
                        .append(URLEncoder.encode(value, config.getCharset()));
                }
            }
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(config.getCharset()));
        }
        int code = connection.getResponseCode();
        // Integer division keeps only the hundreds: 204 gives 2 and passes, while 302 or 500 give
        // 3 or 5 and throw.
        if (code / 100 != 2) {
            throw new IOException("HTTP " + code + " from " + request.getUrl());
        }
        try (InputStream in = connection.getInputStream()) {
            // Reached only after a 2xx code, so the error stream is never read here.
            return new HttpResponse(new String(in.readAllBytes(), config.getCharset()));
        }
    }
}
