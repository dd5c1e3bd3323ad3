/*
 * Supplies PeriodicTrackingService's tracker: a new RATrackingServiceClient built on the given
 * context.
 */
package sg.vallavio.laylio.tracking;

import android.content.Context;

import sg.vallavio.tracking.AbstractTracker;
import sg.vallavio.tracking.RATrackingServiceClient;

public class TrackerFactory {

  public AbstractTracker getTracker(Context context) {
    return new RATrackingServiceClient(context);
  }
}
