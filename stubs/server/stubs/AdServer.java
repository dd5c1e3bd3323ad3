package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the com.obleno.sdk ad server and its sonar, an ad service that isn't rebuilt. The
 * SDK reaches it as http://ads.obleno.com through the JVM's HTTP proxy setting pointed at this
 * server. It serves the remote SDK config (/sdk/config/&lt;name&gt;), answers metrics pings with a
 * redirect that hands out a listening session id, serves companion pages (afr.php, an empty page
 * without a context), VAST files kept under stubs/data/ads/ (zone &lt;z&gt; is vast-&lt;z&gt;.xml), tracker
 * URLs (/track) and sonar uploads (/sonar/&lt;type&gt;, the profile upload answered with a listener
 * profile). It also answers the app's own companion requests (/ads/afr, from
 * sg.vallavio.adwizz.OblenoAfrClient) with a page for the requested zone, naming the requested song
 * (an empty page without a zone). Every request is recorded, with its body, so tests can see what
 * reached it.
 */
public final class AdServer {
    /** One request that reached the stand-in. */
    public static final class Hit {
        public final String uri;
        public final byte[] body;

        Hit(String uri, byte[] body) {
            this.uri = uri;
            this.body = body;
        }
    }

    private static final List<Hit> hits = new ArrayList<>();

    private AdServer() {
    }

    static void register(HttpServer server) {
        server.createContext("/sdk/config/", ex -> file(ex, "ads/" + last(ex)));
        server.createContext("/metrics", AdServer::metrics);
        server.createContext("/www/delivery/afr.php", AdServer::afr);
        server.createContext("/ads/afr", AdServer::appAfr);
        server.createContext("/vast/4.0/request", ex -> file(ex, "ads/vast-" + last(ex) + ".xml"));
        server.createContext("/track", ex -> send(ex, 200, "", "text/plain"));
        server.createContext("/sonar/", ex -> send(ex, 200, ex.getRequestURI().getPath().endsWith("/profile")
                ? "{\"gender\":\"female\",\"age\":\"25-34\",\"musicTaste\":[\"pop\",\"jazz\"]}" : "", "application/json"));
    }

    /** The requests whose URI contains the given text, oldest first. */
    public static synchronized List<Hit> hits(String part) {
        List<Hit> found = new ArrayList<>();
        for (Hit hit : hits) {
            if (hit.uri.contains(part)) {
                found.add(hit);
            }
        }
        return found;
    }

    private static String last(HttpExchange ex) {
        String path = ex.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static void metrics(HttpExchange ex) throws IOException {
        String uri = ex.getRequestURI().toString();
        if (!uri.contains("listeningSessionID=")) {
            ex.getResponseHeaders().add("Location", uri + "&listeningSessionID=" + UUID.randomUUID());
            send(ex, 302, "", "text/plain");
        } else {
            send(ex, 200, "", "text/plain");
        }
    }

    private static void afr(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getQuery();
        String body = query != null && query.contains("aw_0_1st.context=")
                ? "<html><body><div id='awz_banner'><a href='http://ads.obleno.com/track?e=click'>Companion ad</a></div></body></html>"
                : "<html><body><div id='awz_append'></div></body></html>";
        send(ex, 200, body, "text/html");
    }

    /** ?zoneid=&lt;z&gt; with &amp;artist= and &amp;track= (a song) or &amp;context= (an ad break). */
    private static void appAfr(HttpExchange ex) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw != null ? raw.split("&") : new String[0]) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String zone = query.get("zoneid");
        String body = zone == null || !zone.matches("\\d+")
                ? "<html><body><div id=\"awz_append\"></div></body></html>"
                : "<html><body><div id='awz_banner'><a href='http://ads.obleno.com/track?e=click&amp;zoneid=" + zone + "'>Companion ad, zone "
                + zone + (query.containsKey("track") ? ": " + escape(query.get("artist")) + " - " + escape(query.get("track")) : "")
                + "</a></div></body></html>";
        send(ex, 200, body, "text/html");
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
    }

    private static void file(HttpExchange ex, String name) throws IOException {
        File file = StandInServer.data(name);
        if (file.isFile()) {
            send(ex, 200, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), name.endsWith(".xml") ? "text/xml" : "text/plain");
        } else {
            send(ex, 404, "", "text/plain");
        }
    }

    private static void send(HttpExchange ex, int status, String body, String type) throws IOException {
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        try (InputStream stream = ex.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                in.write(buffer, 0, n);
            }
        }
        synchronized (AdServer.class) {
            hits.add(new Hit(ex.getRequestURI().toString(), in.toByteArray()));
        }
        StandInServer.send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }
}
