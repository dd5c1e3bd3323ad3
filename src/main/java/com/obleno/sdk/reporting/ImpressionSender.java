package com.obleno.sdk.reporting;

import android.content.Context;

import com.obleno.sdk.SdkSettings;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ImpressionSender {
    //background thread that attempts to send requests
    private SendLoop loop = new SendLoop();
    private List<Impression> queue;
    // Constructors
    public ImpressionSender(Context context) {
        // Calling init again reloads the file into the shared queue and counts its size afresh.
        ImpressionQueue.init(context);
        // The send loop runs forever on its own non-daemon thread.
        new Thread(loop).start();
    }

    /**
     * Attempts to send an impression request. Returns true if the request succeeded.
     */
    private boolean send(Impression ir) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) ir.getUrl().openConnection();
            connection.setConnectTimeout(SdkSettings.getInstance().getConnectionTimeout());
            connection.setReadTimeout(SdkSettings.getInstance().getConnectionTimeout());
            connection.setInstanceFollowRedirects(true);
            connection.connect();
            // Only HTTP 200 counts as delivered; any other status, including another 2xx, stays
            // queued for a retry.
            if (connection.getResponseCode() == 200) {
                return true;
            }

            Logger.log(LoggingBehavior.ERRORS, "SafeReporting", String.format(Locale.ROOT, "Impression request failed: got HTTP %d", connection.getResponseCode()));
            return false;
        } catch (IOException e) {
            Logger.log(LoggingBehavior.ERRORS, "SafeReporting", String.format(Locale.ROOT, "Could not send impression request: %s", e.getMessage()));
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Loop that attempts to deliver impression requests in the background.
     */
    private class SendLoop implements Runnable {
        /**
         * The value of System.nanoTime() after which we can try to send another request.
         */
        volatile long nextTime;
        /**
         * The current backoff factor, in nanoseconds (initially zero).
         */
        volatile long backoff;
        /**
         * Queue length.
         */
        volatile int queueCount;

        @Override
        public void run() {
            nextTime = System.nanoTime();
            backoff = 0;

            // Clear this map whenever we get a new iterator
            Map<String, Boolean> persistentErrors = new HashMap<>();
            Iterator<Impression> iterator = null;
            queueCount = ImpressionQueue.count();
            // Each pass either picks up newly handed-over impressions or sends, drops or skips one
            // impression from the queue.
            for (; ; ) {
                // Get a new iterator if necessary
                if (iterator == null || !iterator.hasNext()) {
                    iterator = ImpressionQueue.iterator();
                    persistentErrors.clear();
                }

                boolean signaled;
                List<Impression> newChunk;
                // The queue field is handed over under this monitor, so whoever fills it is
                // expected to call notify on the same object to wake the loop.
                synchronized (ImpressionSender.this) {
                    if (queue != null && !queue.isEmpty()) {
                        newChunk = queue;
                        queue = null;
                    } else {
                        newChunk = null;
                    }

                    signaled = newChunk != null;

                    if (signaled || (iterator.hasNext() && System.nanoTime() >= nextTime)) {
                        // Don't sleep
                    } else {
                        // Wait until our time is up; with nothing queued, wait until notified
                        long sleepTime = !iterator.hasNext() ? 0 : (nextTime - System.nanoTime()) / 1000 / 1000;
                        if (iterator.hasNext() && sleepTime == 0) {
                            sleepTime = 1;
                        }
                        Logger.log(LoggingBehavior.INFORMATIONAL, "SafeReporting", String.format(Locale.ROOT, "Sleeping for %dms", sleepTime));

                        try {
                            ImpressionSender.this.wait(sleepTime);
                        } catch (InterruptedException ex) {
                            // Pass through
                        }

                        continue;
                    }
                }

                if (newChunk != null) {
                    ImpressionQueue.enqueue(newChunk);
                    queueCount = ImpressionQueue.count();
                    iterator = ImpressionQueue.iterator();
                    // Don't reset persistentErrors, since if it's failing, it's still
                    // failing
                }

                // Send an item
                Impression ir = iterator.next();
                if (ir.isExpired()) {
                    iterator.remove();
                    queueCount = ImpressionQueue.count();
                    continue;
                }

                // If an error has occurred for this host, do not continue sending
                // without resetting the backoff timer.
                if (backoff >= SdkSettings.getInstance().getPersistentErrorThreshold() * 1000000L) {
                    String host = ir.getUrl().getHost();
                    Boolean hasError = persistentErrors.get(host);
                    if (Boolean.TRUE.equals(hasError)) {
                        continue;
                    } else {
                        persistentErrors.put(host, true);
                    }
                }

                if (send(ir)) {
                    // remove the queue member
                    iterator.remove();
                    queueCount = ImpressionQueue.count();
                    backoff = 0;
                    continue;
                } else {
                    // if zero, set to 1 second
                    if (backoff == 0) {
                        // The first failure waits 1 s. After that the wait doubles to 2 s, 4 s and
                        // so on, capped at the maximum backoff, which, like the threshold, is
                        // given in milliseconds.
                        backoff = 1000L * 1000L * 1000L;
                    } else {
                        // double the previous value
                        backoff *= 2L;
                        if (backoff > SdkSettings.getInstance().getMaxBackoff() * 1000000L) {
                            backoff = SdkSettings.getInstance().getMaxBackoff() * 1000000L;
                        }
                    }
                }

                nextTime = System.nanoTime() + backoff;
            }
        }
    }
}
