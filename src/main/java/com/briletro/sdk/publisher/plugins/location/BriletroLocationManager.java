package com.briletro.sdk.publisher.plugins.location;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.briletro.sdk.publisher.BriletroPublisher;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.LocationServices;

/**
 * Holds the one Play services client used for fused location and activity recognition.
 */
public class BriletroLocationManager {

    public interface ConnectionCallback {
        void onConnected();
    }

    private static BriletroLocationManager instance;
    private GoogleApiClient googleApiClient;

    public static synchronized BriletroLocationManager getInstance() {
        if (instance == null) {
            instance = new BriletroLocationManager();
        }
        return instance;
    }

    public synchronized GoogleApiClient getGoogleApiClient(Context context) {
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(context.getApplicationContext())
                    .addApi(LocationServices.API)
                    .addApi(ActivityRecognition.API)
                    .build();
        }
        return googleApiClient;
    }

    /**
     * Calls back once the client is connected; a failed connection is only logged.
     */
    public void connect(Context context, final ConnectionCallback callback) {
        final GoogleApiClient client = getGoogleApiClient(context);
        if (client.isConnected()) {
            callback.onConnected();
            return;
        }
        client.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                client.unregisterConnectionCallbacks(this);
                callback.onConnected();
            }

            @Override
            public void onConnectionSuspended(int cause) {
            }
        });
        client.registerConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(@NonNull ConnectionResult result) {
                client.unregisterConnectionFailedListener(this);
                BriletroPublisher.log("--location client connection failed-- " + result);
            }
        });
        client.connect();
    }
}
