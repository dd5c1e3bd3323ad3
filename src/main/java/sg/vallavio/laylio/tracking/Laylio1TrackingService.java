package sg.vallavio.laylio.tracking;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import sg.vallavio.tracking.TrackingIntentHandler;

/**
 * Receives the track.action.* Intents that RATrackingServiceClient sends and reports each through
 * the app's Tracker.
 */
public class Laylio1TrackingService extends Service {
  private TrackingIntentHandler handler;

  @Override
  public void onCreate() {
    super.onCreate();
    handler = new TrackingIntentHandler(new Tracker(getApplicationContext()));
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    handler.handleIntent(intent);
    return START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
