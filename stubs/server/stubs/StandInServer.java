package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

/**
 * Stand-in for the servers the app talks to and that can't be had here (the content API with its
 * songs and zones APIs, the stream and podcast hosts, the ad services, the URL shortener, Adobe's
 * Audience Manager): one HTTP server on this machine, port 18080, where each stand-in in this folder
 * adds its paths. The app's settings (strings, the SDKs' config) point at it.
 */
public final class StandInServer {
    public static final int PORT = 18080;
    public static final String BASE_URL = "http://127.0.0.1:" + PORT;
    private static HttpServer server;

    private StandInServer() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        // Robolectric loads this class once per sandbox: one server per JVM, kept where all sandboxes see it
        server = (HttpServer) System.getProperties().get(StandInServer.class.getName());
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        System.getProperties().put(StandInServer.class.getName(), server);
        server.setExecutor(Executors.newCachedThreadPool());
        // each stand-in registers its paths here
        BriletroApi.register(server);
        ShakeEndpoint.register(server);
        ContentApi.register(server);
        StreamHost.register(server);
        AdServer.register(server);
        UrlShortener.register(server);
        AudienceManagerServer.register(server);
        server.start();
    }

    /** A data file kept under stubs/data. */
    public static File data(String path) {
        return new File("stubs/data", path);
    }

    /** Answers with the body; an empty body is sent as none. */
    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
