package sg.vallavio.laylio;

import android.app.Application;

/**
 * The app's start: sets up what the screens and services need before any of them runs.
 */
public class Laylio1Application extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // the ad SDK, against its server and remote config as the settings name them
        com.obleno.sdk.c_2.a(this, new com.obleno.sdk.OblenoSDKServer(getString(R.string.obleno_server), "http"), getString(R.string.obleno_config_name), new com.obleno.sdk.OblenoSDKConfig());
        sg.vallavio.tracking.RATrackingServiceClient.setServiceClass(sg.vallavio.laylio.tracking.Laylio1TrackingService.class);
        sg.vallavio.tracking.StreamHealthTrackerClient.setStreamHealthTrackerServiceClass(sg.vallavio.laylio.tracking.Laylio1StreamHealthTracker.class);
        // push topics follow the product's and its stations' channels as the sync stores them
        String authority = getString(R.string.contentprovider_authority);
        new sg.vallavio.laylio.common.notifications.ChannelSubscriptionManager(this, android.preference.PreferenceManager.getDefaultSharedPreferences(this))
                .start(getString(R.string.product_id), new sg.vallavio.config.listeners.StationsObservable(authority).create(getContentResolver()),
                        new sg.vallavio.config.listeners.NotificationChannelsObservable(authority).create(getContentResolver()),
                        new sg.vallavio.laylio.common.notifications.NotificationPrefsObservableFactory(this).getNotificationPrefsObs());
    }
}
