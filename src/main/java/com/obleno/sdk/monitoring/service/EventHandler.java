/*
 * Receives one monitoring event as a map of named values.
 */
package com.obleno.sdk.monitoring.service;

import java.util.Map;

public interface EventHandler {
    void handle(Map<String, Object> data);
}
