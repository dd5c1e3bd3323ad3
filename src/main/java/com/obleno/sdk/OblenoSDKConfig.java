package com.obleno.sdk;

/**
 * The app's configuration of the SDK: ping interval, location, sonar and extra parameters.
 */
public class OblenoSDKConfig {
    public enum GDPRConsent {
        GRANTED, DENIED, NOT_ASKED
    }

    public static class LocationConfig {
        private final long updateInterval;

        public LocationConfig(long updateInterval) {
            this.updateInterval = updateInterval;
        }

        public long getUpdateInterval() {
            return updateInterval;
        }
    }

    public LocationConfig locationConfig;
    public int pingInterval = 10;
    public boolean sonarDisabled;
    public String extras;
}
