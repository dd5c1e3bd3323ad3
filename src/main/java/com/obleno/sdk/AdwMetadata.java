package com.obleno.sdk;

/**
 * One stream metadata item: its key and value, the url it came from and the time it applies at.
 */
public class AdwMetadata {
    public String key;
    public String value;
    public String url;
    public long startTime;

    public AdwMetadata(String key, String value) {
        this(key, value, 0L);
    }

    public AdwMetadata(String key, String value, long startTime) {
        this.key = key;
        this.value = value;
        this.startTime = startTime;
    }
}
