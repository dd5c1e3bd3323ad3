package com.briletro.sdk.publisher.plugins.location;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;

import com.briletro.sdk.publisher.BriletroPublisher;
import com.briletro.sdk.publisher.Config;
import com.google.android.gms.location.LocationResult;

/**
 * Receives the fused location updates requested in BriletroPublisher.start. A location is kept as
 * the last scanned one when it lies at least the scan distance (metres) from the previous one.
 */
public class BriletroLocationService extends IntentService {

    public BriletroLocationService() {
        super("BriletroLocationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !LocationResult.hasResult(intent)) {
            return;
        }
        Location location = LocationResult.extractResult(intent).getLastLocation();
        if (location == null) {
            return;
        }
        Config config = Config.getInstance();
        String last = config.getScanLastLocation(this);
        if (last != null) {
            String[] latLng = last.split(",");
            float[] distance = new float[1];
            Location.distanceBetween(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]),
                    location.getLatitude(), location.getLongitude(), distance);
            if (distance[0] < config.getScanDistance(this)) {
                return;
            }
        }
        config.setScanLastLocation(this, location.getLatitude() + "," + location.getLongitude());
        config.setScanLastLocationDate(this, location.getTime());
        config.setScanLastLocationActivity(this, config.getUserActivityMode(this));
        BriletroPublisher.log("location " + location.getLatitude() + "," + location.getLongitude());
    }
}
