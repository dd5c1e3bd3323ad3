package com.obleno.sdk.core;

import android.location.Location;

/**
 * Listener for location updates
 */
public interface LocationListener {
    /**
     * Receives each location fix from LocationProvider. This is not
     * android.location.LocationListener, despite the shared name.
     */
    void onLocationChanged(Location location);
}
