/*
 * Shake trigger kinds, each with the text label that identifies it in configuration data.
 */
package com.obleno.sdk.sensor.collector.trigger;

public enum ShakeTrigger implements TriggerSource {
    JAVASCRIPT("javascript"),
    NATIVE("native"),
    GR_SERVICE("service");

    private String value;

    ShakeTrigger(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * Case-insensitive match on the label, so "SERVICE" gives GR_SERVICE; null, empty or unknown
     * text gives null.
     */
    public static ShakeTrigger fromValue(String text) {

        if (text != null && !text.isEmpty()) {
            for (ShakeTrigger source : ShakeTrigger.values()) {
                if (text.equalsIgnoreCase(source.value)) {
                    return source;
                }
            }

        }

        return null;
    }
}
