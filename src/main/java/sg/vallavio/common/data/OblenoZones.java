/*
 * Holds ad configuration as two base URLs plus maps of zones, durations and skip settings, keyed
 * by names such as "preroll" or "splash". The constructor copies the given maps. The named getters
 * look up fixed keys and mostly fall back to fresh empty objects. isValid checks the minimum the
 * object needs before use. Equality and hashing cover all five fields, so instances built from
 * equal inputs compare equal.
 */
package sg.vallavio.common.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import sg.vallavio.adwizz.Duration;
import sg.vallavio.adwizz.SkipConfiguration;
import sg.vallavio.adwizz.Zone;
import sg.vallavio.config.Validatable;

public class OblenoZones implements Serializable, Validatable {
    private static final long serialVersionUID = -3174845768052673495L;

    /**
     * Some keys are shared across maps: "splash" selects both a zone and a skip setting, and
     * "on_song_metadata" selects both a zone and a duration.
     */
    private static final String PRE_ROLL_ZONE_NAME = "preroll";
    private static final String MID_ROLL_ZONE_NAME = "midroll";
    private static final String FALLBACK_ZONE_NAME = "fallback";
    private static final String SPLASH_ZONE_NAME = "splash";
    private static final String ON_METADATA_ZONE_NAME = "on_song_metadata";
    private static final String POST_ROLL_ZONE_NAME = "postroll";

    private String afrBaseUrl = null;
    private String splashAdsBaseUrl = null;
    private Map<String, Zone> zonesMap = new HashMap<String, Zone>();
    private Map<String, Duration> durationsMap = new HashMap<String, Duration>();
    private Map<String, SkipConfiguration> allowSkipMap = new HashMap<String, SkipConfiguration>();

    /**
     * Copies entries into the object's own maps, so later changes to the caller's maps do not
     * reach it; HashMap.putAll throws NullPointerException if any map argument is null.
     */
    public OblenoZones(String afrBaseUrl, String splashAdsBaseUrl,
                        Map<String, Zone> zones, Map<String, Duration> durations,
                        Map<String, SkipConfiguration> allowSkipMap) {

        this.afrBaseUrl = afrBaseUrl;
        this.splashAdsBaseUrl = splashAdsBaseUrl;

        this.zonesMap.clear();
        this.zonesMap.putAll(zones);

        this.durationsMap.clear();
        this.durationsMap.putAll(durations);

        this.allowSkipMap.putAll(allowSkipMap);
    }

    public String getAfrBaseUrl() {
        return afrBaseUrl;
    }

    /**
     * Removes every occurrence of the literal "?zoneid=", so "base/ads?zoneid=" becomes
     * "base/ads"; a null afrBaseUrl throws NullPointerException here.
     */
    public String getAfrBaseEndpoint() {
        return afrBaseUrl.replace("?zoneid=", "");
    }

    /**
     * Same stripping as getAfrBaseEndpoint, but for the "&zoneid=" form, where zoneid follows
     * another query parameter.
     */
    public String getSplashAdsBaseEndpoint() {
        return splashAdsBaseUrl.replace("&zoneid=", "");
    }

    public String getSplashAdsBaseUrl() {
        return splashAdsBaseUrl;
    }

    /**
     * Returns the internal map itself, so a caller that modifies it changes this object's lookups,
     * equality and hash.
     */
    public Map<String, Zone> getZonesMap() {
        return zonesMap;
    }

    public Zone getPrerollZone() {
        return getZone(PRE_ROLL_ZONE_NAME);
    }

    public Zone getMidrollZone() {
        return getZone(MID_ROLL_ZONE_NAME);
    }

    public Zone getFallbackZone() {
        return getZone(FALLBACK_ZONE_NAME);
    }

    public Zone getSplashVideoZone() {
        return getZone(SPLASH_ZONE_NAME);
    }

    public Zone getOnMetadataZone() {
        return getZone(ON_METADATA_ZONE_NAME);
    }

    public Zone getPostrollZone() {
        return getZone(POST_ROLL_ZONE_NAME);
    }

    /**
     * A missing key, or a key mapped to null, yields a new empty Zone that is not stored; callers
     * never get null, but each such call returns a different object.
     */
    private Zone getZone(String zoneName) {
        if (zonesMap.get(zoneName) != null) {
            return zonesMap.get(zoneName);
        }
        return new Zone();
    }

    public Map<String, Duration> getDurationsMap() {
        return this.durationsMap;
    }

    public Duration getOnMetadataDuration() {
        return getDuration(ON_METADATA_ZONE_NAME);
    }

    private Duration getDuration(String durationName) {
        if (durationsMap.get(durationName) != null) {
            return durationsMap.get(durationName);
        }
        return new Duration();
    }

    public Map<String, SkipConfiguration> getAllowSkipMap() {
        return allowSkipMap;
    }

    /**
     * Uses containsKey rather than a null check, so a key present with a null value returns null
     * instead of a default.
     */
    private SkipConfiguration getSkipConfiguration(String skipName) {
        if (allowSkipMap.containsKey(skipName)) {
            return allowSkipMap.get(skipName);
        }
        return new SkipConfiguration();
    }

    public SkipConfiguration getSplashSkipConfiguration() {
        return getSkipConfiguration(SPLASH_ZONE_NAME);
    }

    @Override
    public boolean isValid() {
        // Only afrBaseUrl and at least one zone are required; the splash URL, durations and skip
        // settings may be absent.
        return afrBaseUrl != null && !zonesMap.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OblenoZones that = (OblenoZones) o;

        if (afrBaseUrl != null ? !afrBaseUrl.equals(that.afrBaseUrl) : that.afrBaseUrl != null)
            return false;
        if (splashAdsBaseUrl != null ? !splashAdsBaseUrl.equals(that.splashAdsBaseUrl) : that.splashAdsBaseUrl != null)
            return false;
        if (zonesMap != null ? !zonesMap.equals(that.zonesMap) : that.zonesMap != null)
            return false;
        if (durationsMap != null ? !durationsMap.equals(that.durationsMap) : that.durationsMap != null)
            return false;
        return allowSkipMap != null ? allowSkipMap.equals(that.allowSkipMap) : that.allowSkipMap == null;

    }

    @Override
    public int hashCode() {
        int result = afrBaseUrl != null ? afrBaseUrl.hashCode() : 0;
        result = 31 * result + (splashAdsBaseUrl != null ? splashAdsBaseUrl.hashCode() : 0);
        result = 31 * result + (zonesMap != null ? zonesMap.hashCode() : 0);
        result = 31 * result + (durationsMap != null ? durationsMap.hashCode() : 0);
        result = 31 * result + (allowSkipMap != null ? allowSkipMap.hashCode() : 0);
        return result;
    }
}
