package sg.vallavio.laylio;

import android.app.Application;
import android.preference.PreferenceManager;

import com.obleno.sdk.OblenoSDKConfig;
import com.obleno.sdk.OblenoSDKServer;
import com.obleno.sdk.c_2;

import sg.vallavio.config.listeners.NotificationChannelsObservable;
import sg.vallavio.config.listeners.StationsObservable;
import sg.vallavio.laylio.common.notifications.ChannelSubscriptionManager;
import sg.vallavio.laylio.common.notifications.NotificationPrefsObservableFactory;
import sg.vallavio.laylio.tracking.Laylio1StreamHealthTracker;
import sg.vallavio.laylio.tracking.Laylio1TrackingService;
import sg.vallavio.tracking.RATrackingServiceClient;
import sg.vallavio.tracking.StreamHealthTrackerClient;

/**
 * The app's start: sets up what the screens and services need before any of them runs.
 */
public class Laylio1Application extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // the ad SDK, against its server and remote config as the settings name them
        c_2.a(this, new OblenoSDKServer(getString(R.string.obleno_server), "http"), getString(R.string.obleno_config_name), new OblenoSDKConfig());
        RATrackingServiceClient.setServiceClass(Laylio1TrackingService.class);
        StreamHealthTrackerClient.setStreamHealthTrackerServiceClass(Laylio1StreamHealthTracker.class);
        // push topics follow the product's and its stations' channels as the sync stores them
        String authority = getString(R.string.contentprovider_authority);
        new ChannelSubscriptionManager(this, PreferenceManager.getDefaultSharedPreferences(this))
                .start(getString(R.string.product_id), new StationsObservable(authority).create(getContentResolver()),
                        new NotificationChannelsObservable(authority).create(getContentResolver()),
                        new NotificationPrefsObservableFactory(this).getNotificationPrefsObs());
    }
}
