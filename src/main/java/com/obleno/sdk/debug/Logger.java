/*
 * Routes SDK log calls through logEvent, which does two independent things. It writes to the
 * Android system log when the behavior is enabled. It also forwards a map of event attributes to
 * MonitoringManager whenever monitoring is enabled and SdkExecutors is initialized, even for
 * behaviors not enabled for the system log. The set of enabled behaviors is shared static state,
 * guarded by synchronizing on the set itself. The log overloads fill in defaults and end in
 * logEvent.
 */
package com.obleno.sdk.debug;

import android.util.Log;

import com.obleno.sdk.SdkExecutors;
import com.obleno.sdk.monitoring.MonitoringManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Logger {
    /**
     * Maps each behavior to a monitoring level. It is built on the first monitored event rather
     * than at class load, and every LoggingBehavior constant has an entry.
     */
    private static Map<LoggingBehavior, MonitoringManager.MonitoringLevel> levelMap;
    /**
     * Behaviors written to the system log; only DEVELOPER_ERRORS by default. Further
     * behaviors can be enabled at runtime.
     */
    private static final HashSet<LoggingBehavior> enabledBehaviors =
            new HashSet<LoggingBehavior>(Arrays.asList(LoggingBehavior.DEVELOPER_ERRORS));


    /**
     * Returns a copy taken under the lock and wrapped read-only, so later enable() calls do not
     * change a set already returned.
     */
    public static Set<LoggingBehavior> getEnabledBehaviors() {
        synchronized (enabledBehaviors) {
            return Collections.unmodifiableSet(new HashSet<LoggingBehavior>(enabledBehaviors));
        }
    }

    /**
     * Passes tag as both the tag and the event id, and string as info, under the UNCATEGORIZED
     * category.
     */
    public static void log(LoggingBehavior behavior,
                           int priority,
                           String tag,
                           String string) {
        logEvent(behavior, priority, tag, tag, Category.UNCATEGORIZED, string, null);
    }

    public static void logEvent(LoggingBehavior behavior,
                                int priority,
                                String tag,
                                String id,
                                Category category,
                                String info,
                                Map<String, Object> withArgs) {
        // System-log stage. It is skipped when the behavior is not enabled, but the monitoring
        // stage below runs either way.
        if (Logger.isLoggable(behavior)) {

            // Adds the prefix once: "Player" becomes "OblenoSDK.Player", an already prefixed tag
            // is kept, and a null tag stays null.
            if (!(tag == null || tag.startsWith("OblenoSDK."))) {
                tag = "OblenoSDK." + tag;
            }

            // The message is info when non-empty, otherwise id. When a map is given, " :", a line
            // break and the map's toString() are appended.
            String message = id;
            if (info != null && !info.isEmpty()) {
                message = info;
            }
            if (withArgs != null) {
                String additionalInfo = withArgs.toString();
                message = message + " :\n " + additionalInfo;
            }
            Log.println(priority, tag, message);
            if (behavior == LoggingBehavior.DEVELOPER_ERRORS) {
                // Prints the current call stack so the developer can see where the error was
                // reported; the exception is never thrown.
                new Exception().printStackTrace();
            }
        }
        if (MonitoringManager.isEnabled() && SdkExecutors.isInitialized()) {
            if (levelMap == null) {
                levelMap = new HashMap<LoggingBehavior, MonitoringManager.MonitoringLevel>() {{
                    put(LoggingBehavior.DEVELOPER_ERRORS, MonitoringManager.MonitoringLevel.Error);
                    put(LoggingBehavior.ERRORS, MonitoringManager.MonitoringLevel.Error);
                    put(LoggingBehavior.NETWORK_REQUESTS, MonitoringManager.MonitoringLevel.Debug);
                    put(LoggingBehavior.INFORMATIONAL, MonitoringManager.MonitoringLevel.Verbose);
                }};
            }

            String laID = SdkExecutors.getInstallationId();

            // A caller's non-null map is filled in place with the keys below, so the caller sees
            // them after the call.
            if (withArgs == null) {
                withArgs = new HashMap<>();
            }
            if (laID != null) {
                withArgs.put("InstallationID", laID);
            }
            withArgs.put("behavior", behavior.toString());
            withArgs.put("sdk.version", SdkExecutors.getVersion());
            withArgs.put("listenerId", SdkExecutors.getListenerId());
            // A null or empty id is reported as "log_event".
            withArgs.put("id", id == null || id.isEmpty() ? "log_event" : id);
            if (category != null) {
                withArgs.put("category", category.toString());
            }
            if (info != null && !info.isEmpty()) {
                withArgs.put("info", info);
            }

            // Both error behaviors map to Error, NETWORK_REQUESTS to Debug and INFORMATIONAL to
            // Verbose.
            MonitoringManager.track(levelMap.get(behavior), withArgs);
        }
    }

    public static void log(LoggingBehavior behavior,
                           String tag,
                           String string) {
        log(behavior, Log.DEBUG, tag, string);
    }

    public static void log(LoggingBehavior behavior,
                           String tag,
                           String id,
                           Category category) {
        logEvent(behavior, Log.DEBUG, tag, id, category, null, null);
    }

    public static void log(LoggingBehavior behavior,
                           String tag,
                           String id,
                           Category category,
                           String info) {
        logEvent(behavior, Log.DEBUG, tag, id, category, info, null);
    }

    public static void log(LoggingBehavior behavior,
                           String tag,
                           String id,
                           Category category,
                           String info,
                           Map<String, Object> map) {
        logEvent(behavior, Log.DEBUG, tag, id, category, info, map);
    }

    public static void log(LoggingBehavior behavior,
                           String tag,
                           String id,
                           Category category,
                           Map<String, Object> map) {
        logEvent(behavior, Log.DEBUG, tag, id, category, null, map);
    }

    public static boolean isLoggable(LoggingBehavior behavior) {
        synchronized (enabledBehaviors) {
            return enabledBehaviors.contains(behavior);
        }
    }

    public static void enable(LoggingBehavior behavior) {
        synchronized (enabledBehaviors) {
            enabledBehaviors.add(behavior);
        }
    }

    /**
     * Groups events for monitoring. The string value, not the constant name, is what toString()
     * returns and what is sent as "category".
     */
    public enum Category {
        APP_LIFE_CYCLE("app-life-cycle"),
        AUDIO_STREAM_ACCESS("audio-stream-access"),
        ZC_ACCESS("zc-access"),
        FETCHING_ADS("fetching-ads"),
        CB_ADS("CB_ads"),
        REPORTING_ADS("reporting-ads"),
        AD_BREAK_DETECTION("ad-break-detection"),
        UNCATEGORIZED("uncategorized");

        private String value;

        Category(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }

    }
}
