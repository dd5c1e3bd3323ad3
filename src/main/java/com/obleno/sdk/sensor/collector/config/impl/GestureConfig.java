/*
 * Reads a gesture recognizer service's endpoint URL and upload interval from an XML element; a
 * missing tag or non-numeric interval throws from the constructor.
 */
package com.obleno.sdk.sensor.collector.config.impl;

import com.obleno.sdk.sensor.collector.config.SensorConfig;

import org.w3c.dom.Element;

public class GestureConfig implements SensorConfig {
    private int uploadInterval;
    private String serviceUrl;

    public GestureConfig(Element root) {
        Element grNode = (Element) root.getElementsByTagName("gesture-recognizer-service-settings")
                .item(0);

        // Throws NumberFormatException if the interval text is not an integer.
        int uIntrv = Integer.parseInt(grNode
                .getElementsByTagName("upload-interval-milliseconds")
                .item(0).getTextContent());
        String srvcUrl = grNode
                .getElementsByTagName("service-endpoint-url")
                .item(0).getTextContent();

        serviceUrl = srvcUrl;
        uploadInterval = uIntrv;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public int getUploadInterval() {
        return uploadInterval;
    }

    @Override
    public boolean isValid() {
        // An interval of zero counts as unset.
        return serviceUrl != null && !serviceUrl.isEmpty() && uploadInterval != 0;
    }
}
