/*
 * A messaging service subclass that logs each new token and saves it to the app's default shared
 * preferences. It also tells its base class that notifications open the login screen, which
 * receiver handles scheduler alarms and which icon notifications show.
 */
package sg.vallavio.laylio.schedule;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.preference.PreferenceManager;
import android.util.Log;

import sg.vallavio.laylio.Laylio1LoginScreen;
import sg.vallavio.laylio.R;
import sg.vallavio.laylio.common.notifications.LaylioFcmService;
import sg.vallavio.utils.StringUtils;

public class Laylio1FcmService extends LaylioFcmService {

  @Override
  public void onNewToken(String s) {
    super.onNewToken(s);
    Log.i(Laylio1FcmService.class.getSimpleName(), "new token " + s);

    storeTokenToPreferences(s);
  }

  private void storeTokenToPreferences(String token) {
    // Null or empty tokens are not written, so any token stored earlier under "gcm.token" is kept;
    // commit writes synchronously.
    if (StringUtils.IsNullOrEmpty(token) == false) {

      PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
          .edit()
          .putString("gcm.token", token)
          .commit();
    }
  }

  @Override
  public Class<? extends Activity> getNotificationIntentClass() {
    return Laylio1LoginScreen.class;
  }

  @Override
  public Class<? extends BroadcastReceiver> getSchedulerAlarmReceiverClass() {
    return Laylio1SchedulerAlarmReceiver.class;
  }

  @Override
  public int getNotificationIconId() {
    return R.mipmap.ic_launcher;
  }
}
