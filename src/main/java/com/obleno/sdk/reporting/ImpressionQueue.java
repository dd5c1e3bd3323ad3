/*
 * Holds pending impression requests in one process-wide list and mirrors that list to a JSON file
 * in the app's files directory, so requests survive restarts. init must run first: it sets the
 * directory and file and loads any saved list, and save and load throw IllegalStateException
 * before it. byteSize holds the summed URL string lengths and is kept in step by enqueue, by the
 * iterator's remove and by load. Each change is written to a temporary file, which is then renamed
 * over the real one.
 */
package com.obleno.sdk.reporting;

import android.content.Context;

import com.obleno.sdk.SdkSettings;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

/**
 * Pending impression requests. These are saved to disk and survive between app launches.
 */
final class ImpressionQueue {
    /**
     * Single shared instance; every static method reads and writes its list and size.
     */
    private final static ImpressionQueue instance = new ImpressionQueue();

    private final static Charset charset = Charset.forName("UTF-8");
    private static File dir;
    private static File file;

    private QueueData data = new QueueData();
    /**
     * Sum of the URL string lengths, in characters, of the queued requests. enqueue compares it
     * with the configured maximum queue size.
     */
    private long byteSize = 0;

    private ImpressionQueue() {
    }

    /**
     * Returns the number of requests in the queue
     */
    public static int count() {
        return instance.data.requests.size();
    }

    public static void init(Context context) {
        dir = new File(context.getFilesDir(), "obleno");
        file = new File(dir, "impressionQueue.json");
        load();
    }

    /**
     * Appends the given collection of impressions to the queue. If the queue is too large, cull entries from the start
     * to keep it inside the size limit.
     */
    public static void enqueue(Collection<Impression> requests) {
        instance.data.requests.addAll(requests);
        for (Impression request : requests) {
            instance.byteSize += (long) request.getUrl().toString().length();
        }

        // Oldest entries are dropped from the front until the total fits, but at least one request
        // always stays. With a limit of 100 and URLs of 60, 50 and 40 characters, the 60-character
        // one is dropped, leaving 90.
        while (instance.byteSize > SdkSettings.getInstance().getMaxQueueSize() && instance.data.requests.size() > 1) {
            instance.byteSize -= (long) instance.data.requests.get(0).getUrl().toString().length();
            instance.data.requests.remove(0);
        }

        // Saved even when nothing was culled, so the file includes the newly added requests.
        save();
    }

    /**
     * Returns an iterator over the queue
     */
    public static Iterator<Impression> iterator() {
        // Walks from newest to oldest; its remove also updates byteSize and saves.
        return new QueueIterator(instance.data.requests);
    }

    /**
     * For internal use by the iterator.
     */
    private static void subtractSize(Impression request) {
        instance.byteSize -= request.getUrl().toString().length();
        save();
    }

    private static Gson createGson() {
        GsonBuilder builder = new GsonBuilder();
        // Dates such as Impression.added are written and parsed in this pattern, with a numeric
        // time zone offset.
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        return builder.create();
    }

    /**
     * Saves the queue to disk.
     */
    private static void save() {
        if (dir == null || file == null) {
            throw new IllegalStateException("setContext not called before save");
        }

        String s = createGson().toJson(instance.data);
        FileOutputStream stream = null;
        // Creates the directory on demand, since the first save may come before any file exists.
        dir.mkdirs();
        // Writing to a temporary file first means a failed write leaves the previous queue file
        // intact; only a complete file is renamed into place.
        File tempFile = new File(dir, "impressionQueue.json.tmp");
        try {
            stream = new FileOutputStream(tempFile);
            stream.write(s.getBytes(charset));
        } catch (Exception ex) {
            Logger.log(LoggingBehavior.ERRORS, "SafeReporting", String.format(Locale.ROOT, "Could not save request queue: %s", ex.getMessage()));
            return;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignore) {
                }
            }
        }

        if (!tempFile.renameTo(file)) {
            Logger.log(LoggingBehavior.ERRORS, "SafeReporting", String.format(Locale.ROOT, "Could not write %s", file.getAbsolutePath()));
        }
    }

    private static void load() {
        if (file == null) {
            throw new IllegalStateException("setContext not called before save");
        }
        Gson gson = createGson();
        try {
            // A missing or unparsable file is logged and the current list is kept.
            instance.data = gson.fromJson(new FileReader(file), QueueData.class);
        } catch (Exception ex) {
            Logger.log(LoggingBehavior.ERRORS, "SafeReporting", String.format(Locale.ROOT, "Could not read request queue: %s", ex.getMessage()));
            return;
        }

        // Recounted from the loaded list because the size is not stored in the file.
        instance.byteSize = 0;
        for (Impression ir : instance.data.requests) {
            instance.byteSize += (long) ir.getUrl().toString().length();
        }
    }

    /**
     * Wrapper so that the file holds an object with a top-level requests array.
     */
    private static final class QueueData {
        @SerializedName("requests")
        private final ArrayList<Impression> requests = new ArrayList<>();
    }

    /**
     * Provides write access to the queue.
     */
    private static final class QueueIterator implements Iterator {
        private final ListIterator<Impression> cursor;
        private Impression last = null;

        public QueueIterator(List<Impression> requests) {
            // Starts past the last element so that iteration runs backwards, newest first.
            cursor = requests.listIterator(requests.size());
        }

        public Impression previous() {
            last = cursor.previous();
            return last;
        }

        @Override
        public boolean hasNext() {
            // hasNext and next map onto the list iterator's backward movement.
            return cursor.hasPrevious();
        }

        @Override
        public Impression next() {
            return previous();
        }

        @Override
        public void remove() {
            // Removes the element last returned by next, then subtracts its length and saves the
            // shortened queue.
            cursor.remove();
            ImpressionQueue.subtractSize(last);
        }
    }

}
