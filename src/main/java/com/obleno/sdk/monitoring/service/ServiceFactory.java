/*
 * Builds MonitoringManager's event handlers from the services element, one handler for each
 * sdk-monitoring-service child whose name attribute is recognised.
 */
package com.obleno.sdk.monitoring.service;

import android.app.Application;

import com.obleno.sdk.monitoring.analytics.AmazonAnalyticsService;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ServiceFactory {
    /**
     * Creates collection of services
     */
    public static List<EventHandler> createServices(Application app, NodeList nodeItems) {
        List<EventHandler> items = new ArrayList<>();
        // Only the first services element is searched. getElementsByTagName matches nested
        // elements at any depth.
        NodeList itemsChildNodes = ((Element) nodeItems.item(0)).getElementsByTagName("sdk-monitoring-service");
        for (int i = 0; i < itemsChildNodes.getLength(); i++) {
            Element tempNode = (Element) itemsChildNodes.item(i);
            String serviceType = tempNode.getAttribute("name");

            // Unrecognised names are skipped and failed creations (null) are left out, so the
            // returned list can be empty.
            switch (serviceType) {
                case "Amazon-Mobile-Analytics":
                    AmazonAnalyticsService service = AmazonAnalyticsService.AnalyticsServiceFactory.create(app, itemsChildNodes.item(i));
                    if (service != null) {
                        items.add(service);
                    }
                    break;
            }
        }
        return items;
    }
}
