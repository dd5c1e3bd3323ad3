/*
 * Supplies device location in two ways. When coarse or fine permission is granted, the constructor
 * starts a Timer that repeatedly asks the LocationManager for a single update. Each update arrives
 * on the main looper in onLocationChanged and is passed on to the SDK's own LocationListener. The
 * static helpers check permissions and provider state, and getLastKnownLocation picks the newest
 * cached fix across enabled providers without starting a request.
 */
package com.obleno.sdk.core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Includes all methods that handle location callbacks.
 */
public class LocationProvider implements android.location.LocationListener {

    private static String logTag = "b";

    /**
     * Receives each forwarded fix; if it is null, updates are dropped.
     */
    private com.obleno.sdk.core.LocationListener listener;
    private LocationManager locationManager;
    private Timer timer;

    @SuppressLint("MissingPermission")
    public LocationProvider(final Context context, com.obleno.sdk.core.LocationListener listener, final long minTime, final Criteria criteria) {
        this.listener = listener;
        // Without permission no manager, timer or request is set up, so the listener is never
        // called.
        if (hasLocationPermission(context)) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Logger.log(LoggingBehavior.INFORMATIONAL, logTag, "startGettingLocation", Logger.Category.APP_LIFE_CYCLE);
            timer = new Timer();
            // The first run starts at delay 0 and later runs follow every minTime milliseconds;
            // Timer rejects a minTime of zero or less with IllegalArgumentException. Runs happen
            // on the Timer thread, while results are delivered on the main looper.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    try {
                        // requestSingleUpdate picks a provider that matches the criteria and calls
                        // back on this object once.
                        locationManager.requestSingleUpdate(criteria, LocationProvider.this, Looper.getMainLooper());
                    } catch (Exception e) {
                        // A failed run is logged and the timer keeps going, so the next period
                        // tries again.
                        Logger.log(LoggingBehavior.ERRORS, logTag, "Could not start LocationUpdates with " + e.getClass().getSimpleName() + ": " + e.getMessage());
                    }
                }
            }, 0, minTime);
        }
    }

    public static boolean hasLocationPermission(Context context) {
        // Either permission is enough; the error is logged only when both are missing.
        if (hasCoarseLocationPermission(context) || hasFineLocationPermission(context)) {
            return true;
        } else {
            Logger.log(LoggingBehavior.ERRORS, logTag, "location_no_auth", Logger.Category.APP_LIFE_CYCLE);
            return false;
        }
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // True when either the GPS or the network provider is on; a null manager gives false.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean hasCoarseLocationPermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasFineLocationPermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Attempts to get the last known location of the device.
     *
     * @param context the application context
     * @return the most recent last known location available
     */
    public static Location getLastKnownLocation(Context context) {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = locationManager.getProviders(true);
            Location bestLocation = null;

            for (String provider : providers) {
                Location l = locationManager.getLastKnownLocation(provider);
                if (l == null) {
                    continue;
                }
                // The first non-null fix is kept, and a later one replaces it only when both times
                // are positive and the new one is newer. For example, fixes at 1000 and 2000 ms
                // return the 2000 one, but a first fix with time 0 is never replaced.
                if (bestLocation == null || (bestLocation.getTime() > 0 && l.getTime() > 0 && l.getTime() > bestLocation.getTime())) {
                    bestLocation = l;
                }
            }

            return bestLocation;
        } catch (SecurityException e) {
            // Any failure, including missing permission, is logged and returns null, the same
            // result as having no fix.
            Logger.log(LoggingBehavior.ERRORS, logTag, "Exception getting location: SecurityException: " + e.getMessage());
            return null;
        } catch (Exception e) {
            Logger.log(LoggingBehavior.ERRORS, logTag, "Exception getting location: " + e.getClass().getSimpleName() + ": " + e.getMessage());
            return null;
        }
    }


    @Override
    public void onLocationChanged(Location location) {
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // do nothing
    }

    @Override
    public void onProviderEnabled(String provider) {
        // do nothing
    }

    @Override
    public void onProviderDisabled(String provider) {
        // do nothing
    }

}
