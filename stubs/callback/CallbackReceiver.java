/*
 * Both endpoints end in answer, which stores the parameter map in received and builds the reply
 * line. Hessian calls reach it through the skeleton's dispatch to sendData, which ignores
 * hessianUrl. /form decodes only urlencoded bodies itself and gives an empty map for any other
 * content type.
 */
package callback;

import com.caucho.hessian.server.HessianSkeleton;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import crawler.schedule.CrawlDataService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the customer's callback server, on 127.0.0.1: /hessian serves CrawlDataService
 * over Hessian, /form takes a form POST. Each answers with a line made from what it received,
 * prints it, and keeps the parameters in received.
 * Start: CallbackReceiver PORT
 */
public class CallbackReceiver implements CrawlDataService {

    private final HttpServer server;

    public volatile Map<String, String> received;

    public CallbackReceiver(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        HessianSkeleton skeleton = new HessianSkeleton(this, CrawlDataService.class);
        server.createContext("/hessian", exchange -> {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                skeleton.invoke(exchange.getRequestBody(), out);
            } catch (Exception e) {
                throw new IOException(e);
            }
            reply(exchange, out.toByteArray());
        });
        server.createContext("/form", exchange -> {
            Map<String, String> params = new HashMap<String, String>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            for (String pair : type.startsWith("application/x-www-form-urlencoded")
                    ? body.split("&") : new String[0]) {
                String[] nameValue = pair.split("=", 2);
                params.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
            }
            reply(exchange, answer("form", params).getBytes(StandardCharsets.UTF_8));
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public String sendData(Map<String, String> params, String hessianUrl) {
        return answer("hessian", params);
    }

    private String answer(String endpoint, Map<String, String> params) {
        received = params;
        String crawlData = params.get("crawlData");
        int rows = crawlData == null ? 0 : JsonParser.parseString(crawlData).getAsJsonArray().size();
        String line = endpoint + ": rows=" + rows + " countRows=" + params.get("countRows")
            + " isError=" + params.get("isError");
        System.out.println(line);
        return line;
    }

    private static void reply(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("CallbackReceiver on 127.0.0.1:" + new CallbackReceiver(Integer.parseInt(args[0])).getPort());
    }
}
