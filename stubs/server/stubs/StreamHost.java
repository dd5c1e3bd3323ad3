package stubs;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the stations' stream host and the podcast (AOD) host, which can't be had here.
 * /stream/&lt;stationId&gt; sends a short live stream in real time: silent MP3 frames at 32 kbps
 * with ICY metadata (StreamTitle and a StreamUrl holding the current song as JSON, its cover an
 * image of stubs/data/media served at /media/), one song after the other from the station's
 * stubs/data/stream/&lt;stationId&gt;.txt (a line each: "artist - track" or a title, then "|cover"
 * if it has one), then it ends; an unknown station is 404. /hls/&lt;stationId&gt;.m3u8 plays the
 * same songs as live HLS: the playlist holds the segment of the moment (SONG_SECONDS of those
 * frames, a song each, going round the songs by the clock), its EXTINF tag carrying the song's
 * title and its JSON as url=. /aod/&lt;name&gt;.mp3 redirects to itself with a listening session
 * id, then serves stubs/data/stream/aod/&lt;name&gt;.mp3;
 * /metadata gives that session's ad metadata list from &lt;name&gt;.json beside it.
 */
final class StreamHost {
    static final int BYTES_PER_SECOND = 4000;
    static final int SONG_SECONDS = 3;
    private static final byte[] FRAME_HEADER = {(byte) 0xFF, (byte) 0xFB, 0x18, (byte) 0xC0};
    private static final int FRAME_SIZE = 144;
    private static final Map<String, String> sessions = new ConcurrentHashMap<>();

    private StreamHost() {
    }

    static void register(HttpServer server) {
        server.createContext("/stream/", StreamHost::stream);
        server.createContext("/hls/", StreamHost::hls);
        server.createContext("/aod/", StreamHost::aod);
        server.createContext("/metadata", StreamHost::metadata);
    }

    private static void stream(HttpExchange ex) throws IOException {
        String station = ex.getRequestURI().getPath().substring("/stream/".length());
        File file = StandInServer.data("stream/" + station + ".txt");
        if (!file.isFile()) {
            StandInServer.send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        List<String> songs = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        String media = "http://" + ex.getRequestHeaders().getFirst("Host") + "/media/";
        boolean icy = "1".equals(ex.getRequestHeaders().getFirst("Icy-MetaData"));
        ex.getResponseHeaders().add("Content-Type", "audio/mpeg");
        ex.getResponseHeaders().add("icy-br", "32");
        if (icy) ex.getResponseHeaders().add("icy-metaint", String.valueOf(BYTES_PER_SECOND));
        ex.sendResponseHeaders(200, 0);
        int chunks = songs.size() * SONG_SECONDS;
        long start = System.currentTimeMillis();
        String announced = null;
        try (OutputStream out = ex.getResponseBody()) {
            for (int k = 0; k < chunks; k++) {
                // the first two seconds go at once, as a stream server's burst on connect
                long due = start + (k - 1) * 1000L - System.currentTimeMillis();
                if (due > 0) Thread.sleep(due);
                out.write(frames((long) k * BYTES_PER_SECOND, BYTES_PER_SECOND));
                if (icy && k + 1 < chunks) {
                    String song = songs.get((k + 1) / SONG_SECONDS);
                    out.write(metadataBlock(song.equals(announced) ? null : song, station + "-song-" + ((k + 1) / SONG_SECONDS + 1), media));
                    announced = song;
                }
                out.flush();
            }
        } catch (IOException | InterruptedException e) {
            // the listener went away
        }
    }

    /** /hls/&lt;id&gt;.m3u8, the playlist, and /hls/&lt;id&gt;/&lt;n&gt;.mp3, segment n. */
    private static void hls(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().substring("/hls/".length()).split("\\.m3u8$|/", 2);
        File file = StandInServer.data("stream/" + path[0] + ".txt");
        if (!file.isFile() || path.length < 2 || !path[1].matches("|\\d+\\.mp3")) {
            StandInServer.send(ex, 404, "text/plain", new byte[0]);
        } else if (!path[1].isEmpty()) {
            // whole frames, so that each segment starts with a frame header
            StandInServer.send(ex, 200, "audio/mpeg", frames(0, SONG_SECONDS * BYTES_PER_SECOND / FRAME_SIZE * FRAME_SIZE));
        } else {
            List<String> songs = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
            long n = System.currentTimeMillis() / (SONG_SECONDS * 1000L);
            String song = songs.get((int) (n % songs.size()));
            String media = "http://" + ex.getRequestHeaders().getFirst("Host") + "/media/";
            String playlist = "#EXTM3U\n#EXT-X-TARGETDURATION:" + SONG_SECONDS + "\n#EXT-X-MEDIA-SEQUENCE:" + n
                    + "\n#EXTINF:" + SONG_SECONDS + ",title=\"" + song.split("\\|")[0] + "\",url=\""
                    + songJson(song, path[0] + "-song-" + (n % songs.size() + 1), media) + "\"\n" + path[0] + "/" + n + ".mp3\n";
            StandInServer.send(ex, 200, "application/vnd.apple.mpegurl", playlist.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Silent MPEG-1 Layer III frames at 32 kbps, 32 kHz, from the given byte offset. */
    private static byte[] frames(long offset, int length) {
        byte[] b = new byte[length];
        for (int i = 0; i < length; i++) {
            int inFrame = (int) ((offset + i) % FRAME_SIZE);
            b[i] = inFrame < FRAME_HEADER.length ? FRAME_HEADER[inFrame] : 0;
        }
        return b;
    }

    /**
     * An ICY metadata block: a length byte (in 16s) and the padded text; empty when the song goes on.
     * A title without " - " goes out as it is, as the track with no artist.
     */
    private static byte[] metadataBlock(String song, String id, String media) throws IOException {
        if (song == null) return new byte[]{0};
        byte[] text = ("StreamTitle='" + song.split("\\|")[0] + "';StreamUrl='" + songJson(song, id, media) + "';")
                .getBytes(StandardCharsets.UTF_8);
        int blocks = (text.length + 15) / 16;
        byte[] block = new byte[1 + blocks * 16];
        block[0] = (byte) blocks;
        System.arraycopy(text, 0, block, 1, text.length);
        return block;
    }

    /** The song as the player reads it: {"current_song": {...}}, URL-encoded. */
    private static String songJson(String song, String id, String media) throws IOException {
        String[] titleAndCover = song.split("\\|", 2);
        String[] artistAndTrack = titleAndCover[0].split(" - ", 2);
        JsonObject current = new JsonObject();
        current.addProperty("id", id);
        current.addProperty("artist", artistAndTrack.length > 1 ? artistAndTrack[0] : "");
        current.addProperty("track", artistAndTrack[artistAndTrack.length - 1]);
        if (titleAndCover.length > 1) current.addProperty("coverUrl", media + titleAndCover[1]);
        JsonObject json = new JsonObject();
        json.add("current_song", current);
        return URLEncoder.encode(json.toString(), "UTF-8");
    }

    private static void aod(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/aod/".length());
        File file = StandInServer.data("stream/aod/" + name);
        String query = ex.getRequestURI().getRawQuery();
        if (!file.isFile()) {
            StandInServer.send(ex, 404, "text/plain", new byte[0]);
        } else if (query == null || !query.contains("listeningSessionID=")) {
            String session = UUID.randomUUID().toString();
            sessions.put(session, name);
            ex.getResponseHeaders().add("Location", "http://" + ex.getRequestHeaders().getFirst("Host")
                    + ex.getRequestURI().getPath() + "?listeningSessionID=" + session + (query == null ? "" : "&" + query));
            ex.sendResponseHeaders(302, -1);
            ex.close();
        } else {
            StandInServer.send(ex, 200, "audio/mpeg", Files.readAllBytes(file.toPath()));
        }
    }

    private static void metadata(HttpExchange ex) throws IOException {
        String query = String.valueOf(ex.getRequestURI().getQuery());
        String name = sessions.get(query.replaceFirst(".*listeningSessionID=([^&]*).*", "$1"));
        File list = StandInServer.data("stream/aod/" + String.valueOf(name).replaceFirst("\\.mp3$", "") + ".json");
        byte[] body = list.isFile() ? Files.readAllBytes(list.toPath()) : "{\"metadata-list\":[]}".getBytes(StandardCharsets.UTF_8);
        StandInServer.send(ex, name == null ? 404 : 200, "application/json", body);
    }
}
