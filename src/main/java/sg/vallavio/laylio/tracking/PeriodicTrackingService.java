/*
 * A started service that reports playback progress every five minutes while playback runs. Each
 * start intent carries a station name or podcast title plus a player state. onStartCommand cancels
 * the pending report, resets the count when the name changes, and schedules a new report chain
 * only for PLAYING. Reports go to the tracker that TrackerFactory builds in onCreate, and
 * onDestroy removes any pending report.
 */
package sg.vallavio.laylio.tracking;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import sg.vallavio.audio.PlayerState;
import sg.vallavio.tracking.AbstractTracker;

public class PeriodicTrackingService extends Service {
  private Handler mHandler = new Handler();
  private static final long TRACKING_INTERVAL = 1000 * 60 * 5;//1000 milliseconds * 60 seconds * 5 min
  private Runnable runnable;
  private int trackingCount = 0;
  private AbstractTracker tracker;
  private String currentStationName;
  private String currentPodcastTitle;

  @Override
  public void onCreate() {
    super.onCreate();

    tracker = new TrackerFactory().getTracker(getApplicationContext());
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent == null) {
      return super.onStartCommand(intent, flags, startId);
    }
    String stationName = intent.getStringExtra("Select Station Name");
    String playerState = intent.getStringExtra("Player State");
    String podcastName = intent.getStringExtra("Podcast Title");

    // Removing first keeps a single report chain; any non-PLAYING state leaves it removed, which
    // halts reports but keeps the count.
    if (runnable != null) {
      mHandler.removeCallbacks(runnable);
    }

    // Only a different name resets the count, so PLAYING again for the same station continues the
    // count.
    if (stationName != null && !stationName.equals(currentStationName)) {
      trackingCount = 0;
      currentStationName = stationName;
    }

    if (podcastName != null && !podcastName.equals(currentPodcastTitle)) {
      trackingCount = 0;
      currentPodcastTitle = podcastName;
    }

    // While playing, the count rises every TRACKING_INTERVAL and is reported as progress.
    if (PlayerState.PLAYING.toString().equals(playerState)) {
      final boolean podcast = podcastName != null;
      runnable = new Runnable() {
        @Override
        public void run() {
          // Incremented before reporting, so the first report, five minutes after PLAYING, carries
          // 1.
          trackingCount++;
          if (podcast) {
            tracker.trackPlaylistItemProgress(currentPodcastTitle, trackingCount);
          } else {
            tracker.trackStreamPlayerProgress(null, currentStationName, trackingCount);
          }
          mHandler.postDelayed(this, TRACKING_INTERVAL);
        }
      };
      mHandler.postDelayed(runnable, TRACKING_INTERVAL);
    }

    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public void onDestroy() {
    if (runnable != null) {
      mHandler.removeCallbacks(runnable);
    }
    super.onDestroy();
  }

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
