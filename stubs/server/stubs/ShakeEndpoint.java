package stubs;

import com.google.protobuf.nano.MessageNano;
import com.obleno.sdk.interactiveAds.protocol.InteractiveAdProtos.AdDescriptor;
import com.obleno.sdk.interactiveAds.protocol.InteractiveAdProtos.MetricsBatch;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the ad server's gesture-recognizer WebSocket service (an ad service, not rebuilt),
 * on ws://127.0.0.1:18081/: the first binary message of a connection is the ad descriptor, each
 * later one a batch of accelerometer samples; a batch with three samples above 15 m/s² is answered
 * "ShakeDetected".
 */
public final class ShakeEndpoint extends WebSocketServer {
    public static final int PORT = StandInServer.PORT + 1;
    private static ShakeEndpoint instance;
    private final Set<WebSocket> described = Collections.newSetFromMap(new ConcurrentHashMap<WebSocket, Boolean>());

    private ShakeEndpoint() {
        super(new InetSocketAddress("127.0.0.1", PORT));
        setReuseAddr(true);
    }

    static synchronized void register(HttpServer server) {
        if (instance == null) {
            instance = new ShakeEndpoint();
            instance.start();
        }
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        byte[] bytes = new byte[message.remaining()];
        message.get(bytes);
        try {
            if (described.add(conn)) {
                MessageNano.mergeFrom(new AdDescriptor(), bytes);
                return;
            }
            int strong = 0;
            for (MetricsBatch.MetricsEvent e : MessageNano.mergeFrom(new MetricsBatch(), bytes).events) {
                if (e.valueA * e.valueA + e.valueB * e.valueB + e.valueC * e.valueC > 15 * 15) {
                    strong++;
                }
            }
            if (strong >= 3) {
                conn.send("ShakeDetected");
            }
        } catch (Exception e) {
            conn.close(1003, "unreadable message");
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        described.remove(conn);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
    }
}
