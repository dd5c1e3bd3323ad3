package sg.vallavio.laylio.common.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A scheduled notification was dismissed: its sound stops.
 */
public class NotificationDismissedBR extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.stopService(new Intent(context, ScheduleAlarmService.class));
    }
}
