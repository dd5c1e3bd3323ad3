package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for Adobe Audience Manager's server (not rebuilt), which the Adobe Mobile library's
 * signals reach (ADBMobileConfig.json names this machine): GET /event?c_<trait>=...&d_dpid=...
 * &d_dpuuid=...&d_uuid=... answers {"uuid": ..., "stuff": [{"cn": name, "cv": value}, ...]}, one
 * entry per trait and data provider id received, which the library keeps as the visitor profile.
 * The uuid is the one the library sent, or a new one.
 */
final class AudienceManagerServer {
    private AudienceManagerServer() {
    }

    static void register(HttpServer server) {
        server.createContext("/event", AudienceManagerServer::event);
    }

    private static void event(HttpExchange exchange) throws IOException {
        JsonObject answer = new JsonObject();
        JsonArray stuff = new JsonArray();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] nameValue = pair.split("=", 2);
            String name = URLDecoder.decode(nameValue[0], "UTF-8");
            String value = nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "";
            if (name.equals("d_uuid")) {
                answer.addProperty("uuid", value);
            } else if (name.startsWith("c_") || name.equals("d_dpid") || name.equals("d_dpuuid")) {
                JsonObject trait = new JsonObject();
                trait.addProperty("cn", name);
                trait.addProperty("cv", value);
                stuff.add(trait);
            }
        }
        if (!answer.has("uuid")) {
            answer.addProperty("uuid", UUID.randomUUID().toString());
        }
        answer.add("stuff", stuff);
        StandInServer.send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }
}
