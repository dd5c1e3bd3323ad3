package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Briletro API (an ad/location service, not rebuilt): device registration and
 * user login under /briletro/, each answering a fresh token. Registered tokens are kept with the
 * application id or user id they were issued for.
 */
public final class BriletroApi {
    /** token -> application id (device) or user id (user) */
    public static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    private BriletroApi() {
    }

    static void register(HttpServer server) {
        server.createContext("/briletro/device/init", issue("applicationId"));
        server.createContext("/briletro/user/init", issue("userId"));
    }

    private static HttpHandler issue(final String idField) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String id = null;
                try {
                    JsonObject body = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
                    id = body.has(idField) ? body.get(idField).getAsString() : null;
                } catch (RuntimeException ignored) {
                }
                byte[] out;
                int status;
                if (!"POST".equals(exchange.getRequestMethod()) || id == null || id.isEmpty()) {
                    status = 400;
                    out = ("{\"error\":\"" + idField + " required\"}").getBytes(StandardCharsets.UTF_8);
                } else {
                    String token = UUID.randomUUID().toString();
                    TOKENS.put(token, id);
                    status = 200;
                    out = ("{\"token\":\"" + token + "\"}").getBytes(StandardCharsets.UTF_8);
                }
                StandInServer.send(exchange, status, "application/json", out);
            }
        };
    }
}
