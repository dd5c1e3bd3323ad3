package com.un4seen.bass;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the BASS audio library (com.un4seen.bass), which isn't served: only the members
 * BassStreamPlayer2 calls. A stream really opens its URL or file and reads it on its own thread:
 * ICY metadata (StreamTitle...), HLS playlists with their EXTINF tags, the bitrate from the first
 * MP3 frame header. Playback is a clock over the bytes read, at that bitrate, so position, length,
 * activity and the syncs (position, meta, HLS segment, end) behave as the player expects. Sound
 * output is a device and isn't made.
 */
public class BASS {
    public static final int BASS_ERROR_MEM = 1;
    private static final int BASS_ERROR_FILEOPEN = 2;
    public static final int BASS_ERROR_DRIVER = 3;
    private static final int BASS_ERROR_HANDLE = 5;
    public static final int BASS_ERROR_FORMAT = 6;
    private static final int BASS_ERROR_POSITION = 7;
    public static final int BASS_ERROR_ALREADY = 14;
    public static final int BASS_ERROR_NO3D = 21;
    public static final int BASS_ERROR_DEVICE = 23;
    public static final int BASS_ERROR_DX = 29;
    private static final int BASS_ERROR_NOTFILE = 37;

    public static final int BASS_CONFIG_NET_AGENT = 16;
    public static final int BASS_SAMPLE_FLOAT = 256;
    public static final int BASS_STREAM_PRESCAN = 0x20000;
    public static final int BASS_POS_BYTE = 0;
    public static final int BASS_FILEPOS_CONNECTED = 4;
    private static final int BASS_FILEPOS_BUFFER = 5;
    public static final int BASS_ATTRIB_BITRATE = 12;
    public static final int BASS_TAG_META = 5;
    private static final int BASS_TAG_HLS_EXTINF = 0x14000;
    public static final int BASS_SYNC_POS = 0;
    public static final int BASS_SYNC_END = 2;
    public static final int BASS_SYNC_META = 4;
    public static final int BASS_SYNC_OGG_CHANGE = 12;
    private static final int BASS_SYNC_HLS_SEGMENT = 0x10300;
    private static final int BASS_ACTIVE_STOPPED = 0;
    private static final int BASS_ACTIVE_PLAYING = 1;
    private static final int BASS_ACTIVE_STALLED = 2;
    private static final int BASS_ACTIVE_PAUSED = 3;

    public interface SYNCPROC {
        void SYNCPROC(int handle, int channel, int data, Object user);
    }

    public interface DOWNLOADPROC {
        void DOWNLOADPROC(ByteBuffer buffer, int length, Object user);
    }

    public static class FloatValue {
        public float value;
    }

    private static final Map<Integer, Stream> streams = new ConcurrentHashMap<>();
    private static final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "BASS clock");
        t.setDaemon(true);
        return t;
    });
    private static int nextHandle = 1;
    private static boolean initialised;
    private static volatile int error;
    private static volatile float volume = 1f;

    static {
        clock.scheduleWithFixedDelay(() -> {
            for (Stream s : streams.values()) s.tick();
        }, 100, 100, TimeUnit.MILLISECONDS);
    }

    public static synchronized boolean BASS_Init(int device, int freq, int flags) {
        if (initialised) return fail(BASS_ERROR_ALREADY);
        initialised = true;
        return true;
    }

    public static int BASS_ErrorGetCode() {
        return error;
    }

    public static int BASS_PluginLoad(String file, int flags) {
        // the AAC and HLS add-ons are part of this stand-in
        return 1;
    }

    public static boolean BASS_SetConfig(int option, int value) {
        return true;
    }

    public static boolean BASS_SetConfigPtr(int option, Object value) {
        return true;
    }

    public static float BASS_GetVolume() {
        return volume;
    }

    public static boolean BASS_SetVolume(float value) {
        volume = value;
        return true;
    }

    public static int BASS_StreamCreateURL(String url, int offset, int flags, DOWNLOADPROC proc, Object user) {
        return open(new Stream(url, false, proc, user));
    }

    public static int BASS_StreamCreateFile(String file, long offset, long length, int flags) {
        return open(new Stream(file, false, null, null));
    }

    static int open(Stream s) {
        if (!s.start()) return 0;
        synchronized (BASS.class) {
            s.handle = nextHandle++;
        }
        streams.put(s.handle, s);
        error = 0;
        return s.handle;
    }

    public static boolean BASS_StreamFree(int handle) {
        Stream s = streams.remove(handle);
        if (s == null) return fail(BASS_ERROR_HANDLE);
        s.close();
        return true;
    }

    public static boolean BASS_ChannelPlay(int handle, boolean restart) {
        Stream s = stream(handle);
        if (s == null) return false;
        s.play(restart);
        return true;
    }

    public static boolean BASS_ChannelPause(int handle) {
        Stream s = stream(handle);
        if (s == null) return false;
        s.halt(true);
        return true;
    }

    public static boolean BASS_ChannelStop(int handle) {
        Stream s = stream(handle);
        if (s == null) return false;
        s.halt(false);
        return true;
    }

    public static int BASS_ChannelIsActive(int handle) {
        Stream s = streams.get(handle);
        return s == null ? BASS_ACTIVE_STOPPED : s.active();
    }

    public static long BASS_ChannelGetPosition(int handle, int mode) {
        Stream s = stream(handle);
        return s == null ? -1 : s.position();
    }

    public static boolean BASS_ChannelSetPosition(int handle, long pos, int mode) {
        Stream s = stream(handle);
        if (s == null) return false;
        if (s.length < 0) return fail(BASS_ERROR_NOTFILE);
        if (pos < 0 || pos > s.length) return fail(BASS_ERROR_POSITION);
        s.seek(pos);
        return true;
    }

    public static long BASS_ChannelGetLength(int handle, int mode) {
        Stream s = stream(handle);
        if (s == null) return -1;
        if (s.length < 0) fail(BASS_ERROR_NOTFILE);
        return s.length;
    }

    public static double BASS_ChannelBytes2Seconds(int handle, long pos) {
        Stream s = stream(handle);
        return s == null || pos < 0 ? -1 : pos / (double) s.bytesPerSecond;
    }

    public static long BASS_ChannelSeconds2Bytes(int handle, double seconds) {
        Stream s = stream(handle);
        return s == null ? -1 : (long) (seconds * s.bytesPerSecond);
    }

    public static long BASS_StreamGetFilePosition(int handle, int mode) {
        Stream s = stream(handle);
        if (s == null) return -1;
        if (mode == BASS_FILEPOS_CONNECTED) return s.connected ? 1 : 0;
        if (mode == BASS_FILEPOS_BUFFER) return s.downloaded - s.position();
        return s.downloaded;
    }

    /** No sound output, so nothing is decoded ahead of the listener. */
    public static int BASS_ChannelGetData(int handle, ByteBuffer buffer, int length) {
        return stream(handle) == null ? -1 : 0;
    }

    /** The one attribute asked for, the bitrate: in kbps, as the stream's data gives it. */
    public static boolean BASS_ChannelGetAttribute(int handle, int attrib, FloatValue value) {
        Stream s = stream(handle);
        if (s == null) return false;
        value.value = s.bytesPerSecond * 8 / 1000f;
        return true;
    }

    public static Object BASS_ChannelGetTags(int handle, int tags) {
        Stream s = stream(handle);
        if (s == null) return null;
        return tags == BASS_TAG_META ? s.meta : tags == BASS_TAG_HLS_EXTINF ? s.extinf : null;
    }

    public static int BASS_ChannelSetSync(int handle, int type, long param, SYNCPROC proc, Object user) {
        Stream s = stream(handle);
        if (s == null) return 0;
        return s.addSync(type, param, proc, user);
    }

    private static Stream stream(int handle) {
        Stream s = streams.get(handle);
        if (s == null) error = BASS_ERROR_HANDLE;
        return s;
    }

    private static boolean fail(int code) {
        error = code;
        return false;
    }

    /** A stream read from a URL (plain, ICY or HLS) or a file. */
    static class Stream {
        private final String source;
        private final boolean hls;
        private final DOWNLOADPROC downloadProc;
        private final Object downloadUser;
        private final List<long[]> syncs = new ArrayList<>();
        private final List<Object[]> procs = new ArrayList<>();
        int handle;
        volatile long length = -1;
        volatile long downloaded;
        volatile int bytesPerSecond = 16000;
        volatile boolean connected;
        volatile boolean eof;
        volatile String meta;
        volatile String extinf;
        private volatile boolean closed;
        private InputStream in;
        private long base;
        private long startedAt = -1;
        private boolean paused;
        private byte[] head = new byte[0];

        Stream(String source, boolean hls, DOWNLOADPROC downloadProc, Object downloadUser) {
            this.source = source;
            this.hls = hls;
            this.downloadProc = downloadProc;
            this.downloadUser = downloadUser;
        }

        /** Opens the source and waits, like BASS's pre-buffering, until the first data (and tag) is in. */
        boolean start() {
            try {
                if (!source.contains("://") || source.startsWith("file:")) {
                    File f = new File(source.replaceFirst("^file://", ""));
                    in = new FileInputStream(f);
                    length = f.length();
                } else if (!hls) {
                    HttpURLConnection c = (HttpURLConnection) new URL(source).openConnection();
                    c.setRequestProperty("Icy-MetaData", "1");
                    c.setConnectTimeout(5000);
                    c.setReadTimeout(10000);
                    if (c.getResponseCode() != 200) return fail(BASS_ERROR_FILEOPEN);
                    int metaint = c.getHeaderFieldInt("icy-metaint", 0);
                    if (metaint == 0 && c.getContentLengthLong() > 0) length = c.getContentLengthLong();
                    in = c.getInputStream();
                    connected = true;
                    final int interval = metaint;
                    thread(() -> readIcy(interval));
                    return prebuffer(interval > 0);
                } else {
                    connected = true;
                    thread(this::readHls);
                    return prebuffer(true);
                }
            } catch (IOException e) {
                return fail(BASS_ERROR_FILEOPEN);
            }
            thread(() -> readIcy(0));
            return prebuffer(false);
        }

        private void thread(Runnable r) {
            Thread t = new Thread(r, "BASS stream " + source);
            t.setDaemon(true);
            t.start();
        }

        private boolean prebuffer(boolean tagged) {
            long until = System.currentTimeMillis() + 10000;
            while (!eof && (downloaded == 0 || (tagged && meta == null && extinf == null))
                    && System.currentTimeMillis() < until) {
                sleep(20);
            }
            if (downloaded == 0) {
                close();
                return fail(BASS_ERROR_FILEOPEN);
            }
            return true;
        }

        /** Reads audio, taking out the ICY metadata block after every metaint bytes when there is one. */
        private void readIcy(int metaint) {
            byte[] buf = new byte[4096];
            try {
                while (!closed) {
                    int want = metaint > 0 ? (int) Math.min(buf.length, metaint - downloaded % metaint) : buf.length;
                    int n = in.read(buf, 0, want);
                    if (n < 0) break;
                    audio(buf, n);
                    if (metaint > 0 && downloaded % metaint == 0) {
                        int size = in.read() * 16;
                        if (size < 0) break;
                        byte[] block = readFully(in, size);
                        String tag = new String(block, StandardCharsets.UTF_8).trim();
                        if (!tag.isEmpty()) {
                            meta = tag;
                            fire(BASS_SYNC_META, 0);
                        }
                    }
                }
            } catch (IOException e) {
                // the connection dropped: what was read still plays
            }
            eof = true;
            connected = false;
        }

        /** Reads an HLS media playlist, then each new segment, again while the playlist has no end. */
        private void readHls() {
            List<String> seen = new ArrayList<>();
            try {
                while (!closed) {
                    URL playlist = new URL(source);
                    String text = new String(readFully(playlist.openStream(), -1), StandardCharsets.UTF_8);
                    String tag = null;
                    for (String line : text.split("\r?\n")) {
                        if (line.startsWith("#EXTINF:")) {
                            tag = line.substring("#EXTINF:".length());
                        } else if (!line.isEmpty() && !line.startsWith("#") && !seen.contains(line) && !closed) {
                            seen.add(line);
                            byte[] segment = readFully(new URL(playlist, line).openStream(), -1);
                            audio(segment, segment.length);
                            extinf = tag;
                            fire(BASS_SYNC_HLS_SEGMENT, 0);
                        }
                    }
                    if (text.contains("#EXT-X-ENDLIST")) break;
                    sleep(1000);
                }
            } catch (IOException e) {
                // the playlist or a segment couldn't be had: what was read still plays
            }
            eof = true;
            connected = false;
        }

        private void audio(byte[] buf, int n) {
            if (head.length < 4) {
                byte[] h = new byte[Math.min(4, head.length + n)];
                System.arraycopy(head, 0, h, 0, head.length);
                System.arraycopy(buf, 0, h, head.length, h.length - head.length);
                head = h;
                if (h.length == 4) bytesPerSecond = mp3BytesPerSecond(h, bytesPerSecond);
            }
            if (downloadProc != null) downloadProc.DOWNLOADPROC(ByteBuffer.wrap(buf, 0, n), n, downloadUser);
            downloaded += n;
        }

        /** The bitrate of an MPEG-1 Layer III frame header, in bytes a second. */
        private static int mp3BytesPerSecond(byte[] h, int otherwise) {
            int[] kbps = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
            int index = (h[2] >> 4) & 0xF;
            boolean frame = (h[0] & 0xFF) == 0xFF && (h[1] & 0xFE) == 0xFA;
            return frame && index > 0 && index < kbps.length ? kbps[index] * 125 : otherwise;
        }

        private static byte[] readFully(InputStream in, int size) throws IOException {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((size < 0 || out.size() < size)
                    && (n = in.read(buf, 0, size < 0 ? buf.length : Math.min(buf.length, size - out.size()))) >= 0) {
                out.write(buf, 0, n);
            }
            if (size < 0) in.close();
            return out.toByteArray();
        }

        synchronized long position() {
            long pos = startedAt < 0 ? base : base + (System.nanoTime() - startedAt) * bytesPerSecond / 1_000_000_000L;
            return Math.min(pos, downloaded);
        }

        synchronized void play(boolean restart) {
            if (restart) base = 0;
            if (startedAt < 0) startedAt = System.nanoTime();
            paused = false;
        }

        synchronized void halt(boolean pause) {
            base = position();
            startedAt = -1;
            paused = pause;
        }

        synchronized void seek(long pos) {
            base = pos;
            if (startedAt >= 0) startedAt = System.nanoTime();
            for (long[] sync : syncs) if (sync[0] == BASS_SYNC_POS && sync[1] > pos) sync[2] = 0;
        }

        synchronized int active() {
            if (startedAt < 0) return paused ? BASS_ACTIVE_PAUSED : BASS_ACTIVE_STOPPED;
            return position() < downloaded ? BASS_ACTIVE_PLAYING : eof ? BASS_ACTIVE_STOPPED : BASS_ACTIVE_STALLED;
        }

        synchronized int addSync(int type, long param, SYNCPROC proc, Object user) {
            syncs.add(new long[]{type, param, 0});
            procs.add(new Object[]{proc, user});
            return syncs.size();
        }

        /** On the clock: fires the position syncs passed, and the end sync when all that was read has played. */
        void tick() {
            List<Integer> passed = new ArrayList<>();
            boolean end;
            synchronized (this) {
                if (startedAt < 0) return;
                long pos = position();
                end = eof && pos >= downloaded;
                if (end) {
                    base = pos;
                    startedAt = -1;
                }
                for (int i = 0; i < syncs.size(); i++) {
                    long[] sync = syncs.get(i);
                    if (sync[0] == BASS_SYNC_POS && sync[2] == 0 && pos >= sync[1]) {
                        sync[2] = 1;
                        passed.add(i);
                    }
                }
            }
            for (int i : passed) fireOne(i, 0);
            if (end) fire(BASS_SYNC_END, 0);
        }

        private void fire(int type, int data) {
            List<Integer> hits = new ArrayList<>();
            synchronized (this) {
                for (int i = 0; i < syncs.size(); i++) if (syncs.get(i)[0] == type) hits.add(i);
            }
            for (int i : hits) fireOne(i, data);
        }

        private void fireOne(int i, int data) {
            Object[] p = procs.get(i);
            if (!closed) ((SYNCPROC) p[0]).SYNCPROC(i + 1, handle, data, p[1]);
        }

        void close() {
            closed = true;
            connected = false;
            try {
                if (in != null) in.close();
            } catch (IOException ignored) {
                // already closed
            }
        }

        private static void sleep(long millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
