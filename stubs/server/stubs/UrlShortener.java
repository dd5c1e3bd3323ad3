package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the URL shortener API (sg.vallavio.utils.URLShortenerHelper): POST /shortener/
 * with {"dynamicLinkInfo":{"link":...}} stores the link under a new code and answers
 * {"shortLink":"http://127.0.0.1:18080/shortener/CODE"}; GET of that short link redirects to the
 * stored link.
 */
final class UrlShortener {
    private static final Map<String, String> LINKS = new ConcurrentHashMap<>();

    private UrlShortener() {
    }

    static void register(HttpServer server) {
        server.createContext("/shortener/", UrlShortener::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        if ("POST".equals(exchange.getRequestMethod())) {
            JsonObject request = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))
                    .getAsJsonObject();
            String link = request.getAsJsonObject("dynamicLinkInfo").get("link").getAsString();
            String code = Integer.toString(LINKS.size() + 1, 36);
            LINKS.put(code, link);
            JsonObject answer = new JsonObject();
            answer.addProperty("shortLink", StandInServer.BASE_URL + "/shortener/" + code);
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            StandInServer.send(exchange, 200, "application/json", body);
            return;
        }
        String link = LINKS.get(exchange.getRequestURI().getPath().substring("/shortener/".length()));
        if (link != null) {
            exchange.getResponseHeaders().set("Location", link);
        }
        exchange.sendResponseHeaders(link != null ? 302 : 404, -1);
        exchange.close();
    }
}
