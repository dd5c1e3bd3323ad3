package sg.vallavio.laylio.schedule;

import android.app.Activity;

import sg.vallavio.laylio.Laylio1LoginScreen;
import sg.vallavio.laylio.R;
import sg.vallavio.laylio.common.notifications.SchedulerAlarmReceiver;

/**
 * Posts this app's scheduled and call-to-prayer notifications, which open the launcher.
 */
public class Laylio1SchedulerAlarmReceiver extends SchedulerAlarmReceiver {

  @Override
  public int getNotificationIconId() {
    return R.mipmap.ic_launcher;
  }

  @Override
  public Class<? extends Activity> getNotificationIntentClass() {
    return Laylio1LoginScreen.class;
  }
}
