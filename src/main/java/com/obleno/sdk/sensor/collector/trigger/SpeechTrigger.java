/*
 * Speech trigger kinds, each with the text label used in configuration data.
 */
package com.obleno.sdk.sensor.collector.trigger;

public enum SpeechTrigger implements TriggerSource {
    NATIVE("native"),
    LEX("lex");

    private String value;

    SpeechTrigger(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * Matches the label ignoring case, so "Lex" gives LEX; null, empty or unknown text gives null.
     */
    public static SpeechTrigger fromValue(String text) {

        if (text != null && !text.isEmpty()) {
            for (SpeechTrigger source : SpeechTrigger.values()) {
                if (text.equalsIgnoreCase(source.value)) {
                    return source;
                }
            }

        }

        return null;
    }
}
