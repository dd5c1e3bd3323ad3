/*
 * Holds the script location read from an XML element; a missing tag throws.
 */
package com.obleno.sdk.sensor.collector.config.impl;

import com.obleno.sdk.sensor.collector.config.SensorConfig;

import org.w3c.dom.Element;

public class JavascriptConfig implements SensorConfig {
    private String location;

    public JavascriptConfig(Element root) {
        location = root.getElementsByTagName("javascript-location")
                .item(0).getTextContent();
    }

    public String getLocation() {
        return location;
    }

    @Override
    public boolean isValid() {
        // Valid only when a non-empty location was read.
        return location != null && !location.isEmpty();
    }
}
