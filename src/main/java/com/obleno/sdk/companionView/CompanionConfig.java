package com.obleno.sdk.companionView;

/**
 * Which zones the companion views request and whether they refresh on their own.
 */
public class CompanionConfig {
    public String zoneId;
    public String defaultZoneId;
    public boolean refreshEnabled;

    public CompanionConfig() {
    }

    public CompanionConfig(String zoneId, String defaultZoneId, boolean refreshEnabled) {
        this.zoneId = zoneId;
        this.defaultZoneId = defaultZoneId;
        this.refreshEnabled = refreshEnabled;
    }
}
