package com.amazonaws.mobileconnectors.amazonmobileanalytics;

/**
 * Stand-in for Amazon Mobile Analytics (not served): the client configuration.
 */
public class AnalyticsConfig {
    private boolean allowsWANDelivery = true;

    public AnalyticsConfig withAllowsWANDelivery(boolean allowsWANDelivery) {
        this.allowsWANDelivery = allowsWANDelivery;
        return this;
    }
}
