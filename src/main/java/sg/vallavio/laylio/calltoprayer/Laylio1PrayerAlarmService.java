package sg.vallavio.laylio.calltoprayer;

import android.content.BroadcastReceiver;

import sg.vallavio.laylio.common.calltoprayer.PrayerAlarmService;
import sg.vallavio.laylio.schedule.Laylio1SchedulerAlarmReceiver;

/**
 * Sets this app's prayer alarms; they fire through the app's alarm receiver.
 */
public class Laylio1PrayerAlarmService extends PrayerAlarmService {

  @Override
  public Class<? extends BroadcastReceiver> getSchedulerAlarmReceiverClass() {
    return Laylio1SchedulerAlarmReceiver.class;
  }
}
