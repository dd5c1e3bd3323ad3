/*
 * Sends monitoring event maps to Amazon Mobile Analytics through MobileAnalyticsManager,
 * authenticated with a Cognito caching credentials provider. The nested factory reads the app id,
 * the identity pool id and the optional region and WAN delivery settings from a service XML
 * element, then builds the service. The constructor also registers activity lifecycle callbacks on
 * the application: a session resumes when an activity resumes, and when one pauses the session
 * pauses and queued events are submitted. If setup throws, the manager stays null and handle
 * ignores every event.
 */
package com.obleno.sdk.monitoring.analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.monitoring.service.EventHandler;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsConfig;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.amazonaws.regions.Regions;

import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Implementation for Amazon Mobile Analytic Service
 */
public class AmazonAnalyticsService implements EventHandler {
    /**
     * Names the event-name entry so that handle does not also store it as an attribute.
     */
    private final String identityKey = "id";
    /**
     * Default kept when the configured region name cannot be resolved.
     */
    private Regions region = Regions.US_EAST_1;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    private MobileAnalyticsManager manager;

    public AmazonAnalyticsService(final Application app, String appId, String identityPoolId, String regionType, boolean allowsWanDelivery) {
        try {
            // A null or unknown region name throws here. The error is logged and the US East 1
            // default stays.
            region = Regions.fromName(regionType);
        } catch (Throwable error) {
            Logger.log(LoggingBehavior.ERRORS, AmazonAnalyticsService.class.getSimpleName(),
                    "Invalid region for " + AmazonAnalyticsService.class.getSimpleName() + ": " + error.getMessage() +
                            ". Switching to default region: " + region.getName());
        }

        try {
            // The same region is passed both to the analytics instance and to the credentials
            // provider.
            this.manager = MobileAnalyticsManager.getOrCreateInstance(
                    app.getApplicationContext(), //Application context
                    appId, //Mobile Analytics app id
                    region,
                    new CognitoCachingCredentialsProvider(
                            app.getApplicationContext(), //Application context
                            identityPoolId,
                            region
                    ),
                    new AnalyticsConfig().withAllowsWANDelivery(allowsWanDelivery),
                    null);

            this.lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    if (manager != null) {
                        manager.getSessionClient().resumeSession();
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    //Pause the open session.
                    if (manager != null) {
                        manager.getSessionClient().pauseSession();
                        //Submit the events to Amazon Mobile Analytics added to the queue
                        //during the time the session was open, and prior to closing the session.
                        manager.getEventClient().submitEvents();
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            };

            app.registerActivityLifecycleCallbacks(this.lifecycleCallbacks);

        } catch (Throwable error) {
            Logger.log(LoggingBehavior.ERRORS, AmazonAnalyticsService.class.getSimpleName(), "Could not start " + AmazonAnalyticsService.class.getSimpleName() + " with reason: " + error.getMessage());
        }
    }

    @Override
    public void handle(Map<String, Object> data) {
        // A failed constructor leaves manager null, so events are dropped without error.
        if (manager == null)
            return;

        // The "id" entry becomes the event name and must be a String, or the cast throws.
        String eventName = (String) data.get("id");
        AnalyticsEvent event = manager.getEventClient().createEvent(eventName);

        // Add info
        for (Map.Entry<String, Object> item : data.entrySet()) {
            // Numbers become metrics by parsing their string form as a double, so Integer 3
            // becomes 3.0. Every other entry except "id" becomes an attribute through
            // String.valueOf, so a null value is stored as the text "null".
            if (item.getValue() != null && item.getValue() instanceof Number) {
                event.addMetric(item.getKey(), Double.valueOf(item.getValue().toString()));
            } else if (!identityKey.equalsIgnoreCase(item.getKey())) {
                event.addAttribute(item.getKey(), String.valueOf(item.getValue()));
            }
        }
        // Recording only queues the event; the pause callback submits the queue.
        manager.getEventClient().recordEvent(event);
    }

    public static final class AnalyticsServiceFactory {

        /**
         * Returns null when app is null or when app-id or identity-pool-id is missing. In that
         * case item(0) yields null, and the outer catch swallows the resulting exception.
         */
        public static final AmazonAnalyticsService create(final Application app, Node serviceNode) {
            if (app == null) return null;
            AmazonAnalyticsService service = null;
            // get info from config
            String appId;
            String identityPoolId;
            String regionType = null;
            boolean allowsWanDelivery = false;
            // last 2 are optional
            try {
                appId = ((Element) serviceNode).getElementsByTagName("app-id").item(0).getTextContent();
                identityPoolId = ((Element) serviceNode).getElementsByTagName("identity-pool-id").item(0).getTextContent();
                // region-type and allows-wan-delivery are optional. A missing element leaves null,
                // which falls back to the default region, or false.
                try {
                    regionType = ((Element) serviceNode).getElementsByTagName("region-type").item(0).getTextContent();
                } catch (Throwable error) {
                }
                try {
                    allowsWanDelivery = Boolean.parseBoolean(((Element) serviceNode).getElementsByTagName("allows-wan-delivery").item(0).getTextContent());
                } catch (Throwable error) {
                }

                service = new AmazonAnalyticsService(app, appId, identityPoolId, regionType, allowsWanDelivery);
            } catch (Throwable error) {

            }
            return service;
        }
    }
}
