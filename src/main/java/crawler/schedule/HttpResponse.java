/*
 * Body of a 2xx answer, already decoded with the request's charset by HttpClient.
 */
package crawler.schedule;

/**
 * HTTP应答
 */
public class HttpResponse {

    private final String responseBody;

    public HttpResponse(String responseBody) {
        this.responseBody = responseBody;
    }

    public String getResponseBody() {
        return responseBody;
    }
}
