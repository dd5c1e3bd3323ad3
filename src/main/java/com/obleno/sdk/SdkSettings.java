package com.obleno.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.obleno.sdk.csapi.adinfo.vo.interactive.action.MethodType;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.fetch.SdkUtils;
import com.obleno.sdk.sensor.AdInteraction;
import com.obleno.sdk.sensor.SensorEntry;
import com.obleno.sdk.sensor.collector.trigger.TriggerSource;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The SDK's settings: the remote XML config fetched from the ad server (kept for the next start),
 * with defaults for every value it leaves out.
 */
public class SdkSettings {
    public interface ConfigCallback {
        void onConfigLoaded();

        void onConfigFailed(Exception exc);
    }

    private static final String PREFS = "OblenoSdkSettings";
    private static SdkSettings instance;
    private Map<String, String> values = new HashMap<>();
    private List<AdInteraction> interactions = AdInteraction.defaults();
    private NodeList monitoring;
    private List<SensorEntry> sensors = SensorEntry.defaultSensors();
    private SharedPreferences prefs;

    public static synchronized SdkSettings getInstance() {
        if (instance == null) {
            instance = new SdkSettings();
        }
        return instance;
    }

    /** Reads the config kept from the last fetch. */
    public void load(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String xml = prefs.getString("config", null);
        if (xml != null) {
            try {
                parse(xml);
            } catch (Exception e) {
                Logger.log(LoggingBehavior.ERRORS, "SdkSettings", "stored config unreadable: " + e);
            }
        }
    }

    /** Fetches the named config from the ad server on the SDK executor, then calls back. */
    public void fetch(final String name, final ConfigCallback callback) {
        SdkExecutors.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    OblenoSDKServer server = SdkExecutors.getServer();
                    HttpURLConnection connection = (HttpURLConnection) new URL(server.getScheme() + "://" + server.serverUrl + "/sdk/config/" + name).openConnection();
                    connection.setConnectTimeout(getConnectionTimeout());
                    connection.setReadTimeout(getConnectionTimeout());
                    if (connection.getResponseCode() != 200) {
                        throw new Exception("config response " + connection.getResponseCode());
                    }
                    String xml = SdkUtils.readStream(connection.getInputStream(), 1024, "UTF-8");
                    parse(xml);
                    if (prefs != null) {
                        prefs.edit().putString("config", xml).apply();
                    }
                    callback.onConfigLoaded();
                } catch (Exception e) {
                    Logger.log(LoggingBehavior.ERRORS, "SdkSettings", "config fetch failed: " + e);
                    callback.onConfigFailed(e);
                }
            }
        });
    }

    private synchronized void parse(String xml) throws Exception {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        Map<String, String> parsed = new HashMap<>();
        NodeList children = document.getDocumentElement().getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element && ((Element) child).getElementsByTagName("*").getLength() == 0) {
                parsed.put(child.getNodeName(), child.getTextContent().trim());
            }
        }
        NodeList interactionNodes = document.getElementsByTagName("sdk-ad-interactions");
        interactions = interactionNodes.getLength() > 0 ? AdInteraction.parseList(interactionNodes) : AdInteraction.defaults();
        monitoring = document.getElementsByTagName("sdk-monitoring");
        NodeList sensorNodes = document.getElementsByTagName("sdk-sonar-sensors");
        sensors = sensorNodes.getLength() > 0 ? SensorEntry.parseList(sensorNodes) : SensorEntry.defaultSensors();
        values = parsed;
    }

    private synchronized String get(String key) {
        return values.get(key);
    }

    private long getLong(String key, long def) {
        try {
            return get(key) != null ? Long.parseLong(get(key)) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private int getInt(String key, int def) {
        return (int) getLong(key, def);
    }

    private boolean is(String key, boolean def) {
        return get(key) != null ? "true".equalsIgnoreCase(get(key)) || "1".equals(get(key)) : def;
    }

    public String getSonarUrl() {
        return get("sdk-sonar-url");
    }

    public String getMetricsUrl() {
        return get("sdk-metrics-url");
    }

    public boolean isMetricsEnabled() {
        return is("sdk-metrics-enabled", true);
    }

    public boolean isSonarEnabled() {
        return is("sdk-sonar-enabled", false);
    }

    public boolean isProfileEnabled() {
        return is("sdk-sonar-profile-enabled", false);
    }

    public boolean isTrackingEnabled() {
        return is("sdk-sonar-tracking-enabled", false);
    }

    public boolean isTrainEnabled() {
        return is("sdk-sonar-train-enabled", false);
    }

    public long getDynamicPeriod() {
        return getLong("sdk-sonar-dynamic-period", 0);
    }

    public long getPoolingPeriod() {
        return getLong("sdk-sonar-pooling-period", 0);
    }

    public long getDynamicUploadPeriod() {
        return getLong("sdk-sonar-dynamic-upload-period", 60000);
    }

    public synchronized List<SensorEntry> getSensorTypes() {
        return sensors;
    }

    public long getSamplingDuration() {
        return getLong("sdk-sonar-sampling-duration", 5000);
    }

    public long getSamplingPeriod() {
        return getLong("sdk-sonar-sampling-period", 1000);
    }

    public long getPollingInterval() {
        return getLong("sdk-sonar-polling-interval", 60000);
    }

    public long getAdPollingInterval() {
        return getLong("sdk-sonar-ad-polling-interval", 10000);
    }

    public boolean isLocationEnabled() {
        return is("sdk-location-enabled", false);
    }

    public int getLocationPrecision() {
        return getInt("sdk-location-precision", 2);
    }

    public long getMaxGpsInterval() {
        return getLong("sdk-max-gps-interval", 600000);
    }

    public boolean isInteractiveEnabled() {
        return is("sdk-interactive-enabled", false);
    }

    public boolean isShakeDetectorEnabled() {
        return is("sdk-shake-detector-enabled", false);
    }

    public int getRefreshInterval() {
        return getInt("sdk-companion-refresh-interval", 10000);
    }

    public int getRefreshPeriod() {
        return getInt("sdk-companion-refresh-period", 30000);
    }

    public int getMaxCompositeDepth() {
        return getInt("sdk-max-composite-depth", 5);
    }

    public int getConnectionTimeout() {
        return getInt("sdk-connection-timeout", 10000);
    }

    public long getPersistentErrorThreshold() {
        return getLong("sdk-persistent-error-threshold", 60000);
    }

    public long getMaxBackoff() {
        return getLong("sdk-max-backoff", 300000);
    }

    public long getImpressionExpiryHours() {
        return getLong("sdk-impression-expiry-hours", 24);
    }

    public long getMaxQueueSize() {
        return getLong("sdk-max-queue-size", 65536);
    }

    public synchronized NodeList getMonitoringSettings() {
        return monitoring;
    }

    public synchronized AdInteraction getInteraction(MethodType type) {
        for (AdInteraction interaction : interactions) {
            if (interaction != null && interaction.getType() == type) {
                return interaction;
            }
        }
        return AdInteraction.defaultFor(type);
    }

    public synchronized AdInteraction getInteraction(MethodType type, TriggerSource detector) {
        for (AdInteraction interaction : interactions) {
            if (interaction != null && interaction.getType() == type && interaction.getDetector() == detector) {
                return interaction;
            }
        }
        return null;
    }
}
