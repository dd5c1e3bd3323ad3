/*
 * Reads a monitoring element from an XML configuration once and keeps three pieces of static
 * state: a minimum level, the event handlers built from the configured services, and a list of
 * allowed categories. Tracked event maps that pass the level and category checks are forwarded to
 * every handler. start must succeed before track does anything, because isEnabled stays false
 * until then. Any failure or empty result during start calls reset, which returns all three fields
 * to their disabled values. A second start while already enabled is ignored.
 */
package com.obleno.sdk.monitoring;

import android.app.Application;

import com.obleno.sdk.monitoring.service.EventHandler;
import com.obleno.sdk.monitoring.service.ServiceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses the monitoring configuration and dispatches monitoring events
 */
public class MonitoringManager {
    private final static String tag = "a";

    /**
     * Only the numeric values are compared: a configured Debug (2) passes Error (1) and Debug
     * events but drops Verbose (3) ones.
     */
    public enum MonitoringLevel {
        Unknown(-1), None(0), Error(1), Debug(2), Verbose(3);

        private final int value;

        MonitoringLevel(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    public static void start(Application app, NodeList monitoringNode) {
        try {
            // Only the first monitoring element is read.
            if (monitoringNode != null && monitoringNode.getLength() > 0 && !isEnabled()) {
                // start monitoring
                level = Integer.valueOf(((Element) monitoringNode.item(0)).getElementsByTagName("sdk-monitoring-level").item(0).getTextContent());
                // A level of zero or below (None or Unknown) disables monitoring. A non-numeric or
                // missing level throws and reaches reset through the catch.
                if (level <= MonitoringLevel.None.getValue()) {
                    reset();
                    return;
                } else {
                    // create list of services based on configuration
                    handlers = ServiceFactory.createServices(app, ((Element) monitoringNode.item(0)).getElementsByTagName("sdk-monitoring-services"));
                    if (handlers == null || handlers.size() == 0) {
                        reset();
                        return;
                    } else {
                        categories = new ArrayList<>();
                        // Only element children count as categories, so whitespace text between
                        // them is skipped. A missing categories element throws and resets.
                        Node tempNode = ((Element) monitoringNode.item(0)).getElementsByTagName("sdk-monitoring-categories").item(0);
                        NodeList nodeList = tempNode.getChildNodes();
                        for (int i = 0; i < nodeList.getLength(); i++) {
                            Node nodeCategory = nodeList.item(i);
                            if (nodeCategory.getNodeType() == Node.ELEMENT_NODE) {
                                categories.add(nodeCategory.getTextContent());
                            }
                        }
                        if (categories.size() <= 0) {
                            reset();
                            return;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            reset();
        }
    }

    public static void track(MonitoringLevel level, Map<String, Object> data) {
        try {
            if (isEnabled()) {
                // An event passes when its level value is at or below the configured level and its
                // "category" entry is in the list. With Error (1) configured, a Debug (2) event is
                // dropped.
                if (MonitoringManager.level >= level.getValue() && (categories == null ||
                        (categories != null && categories.contains(data.get("category"))))) {
                    dispatch(data);
                }
            }
        } catch (Exception ex) {
        }
    }

    private static void dispatch(Map<String, Object> data) {
        for (EventHandler eventHandler : handlers) {
            eventHandler.handle(data);
        }
    }

    public static boolean isEnabled() {
        // All three must hold, so a positive level with no categories still counts as disabled.
        return level > MonitoringLevel.None.getValue() && categories != null && categories.size() > 0;
    }

    private static List<EventHandler> handlers;
    private static List<String> categories;
    private static int level = MonitoringLevel.None.getValue();

    private static void reset() {
        handlers = null;
        categories = null;
        level = MonitoringLevel.None.getValue();
    }

}
