/*
 * Handles the alarm broadcast scheduled for a push reminder. It reads the title, message and image
 * from the intent extras and posts a notification. When an audio URL is available it asks
 * ScheduleAlarmService to play it with the action "notification.start.play". Subclasses supply the
 * notification icon and the activity opened on tap. Any exception during handling is printed and
 * the broadcast is otherwise ignored.
 */
package sg.vallavio.laylio.common.notifications;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import sg.vallavio.laylio.common.schedule.NotificationDismissedBR;
import sg.vallavio.laylio.common.schedule.ScheduleAlarmService;

public abstract class SchedulerAlarmReceiver extends BroadcastReceiver {

    // The id of the channel.
    private static final String CHANNEL_ID = "scheduler_alarm_notification_channel_id";
    // The user-visible name of the channel.
    private static final CharSequence CHANNEL_NAME = "scheduler_alarm_notification_channel_name";
    // The user-visible description of the channel.
    private static final String CHANNEL_DESCRIPTION = "scheduler_alarm_notification_channel_des";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Extract data from intent
        // Post notification and play media
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            String title = intent.getExtras().getString("notification.title");
            String message = intent.getExtras().getString("notification.message");
            String imageUrl = intent.getExtras().getString("notification.image");
            // A push reminder's "notification.audio" extra (empty without media), else a prayer's
            // "prayer_media_sound_url" preference.
            String audioUrl = intent.hasExtra("notification.audio") ? intent.getStringExtra("notification.audio") : pref.getString("prayer_media_sound_url", "");

            // Passed through to the tap intent, so the opened activity can see the same flag.
            boolean toStartCallToPrayerActivity = intent.getBooleanExtra("to_start_call_to_prayer_activity", false);

            sendNotification(context, title, message, imageUrl, toStartCallToPrayerActivity);

            // Playback starts only when that URL is non-empty.
            if (!audioUrl.isEmpty()) {
                // The audio URL travels under the same "notification.audio" key that the alarm
                // intent used.
                Intent i = new Intent(context, ScheduleAlarmService.class);
                i.setAction("notification.start.play");
                i.putExtra("notification.audio", audioUrl);
                context.startService(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Notification id 3 means a new alarm notification replaces a previous one that is still
     * shown. The delete intent, request code 3, broadcasts to NotificationDismissedBR when the
     * user swipes the notification away.
     */
    private void sendNotification(Context context, String title, String messageBody, String imageUrl, boolean toStartCallToPrayerActivity) {

        Intent intent = new Intent(context, getNotificationIntentClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (toStartCallToPrayerActivity) {
            intent.putExtra("to_start_call_to_prayer_activity", true);
        }

        // Request code 0 with FLAG_ONE_SHOT; the tap can be delivered once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        // Dismiss click
        Intent deleteIntent = new Intent(context, NotificationDismissedBR.class);
        PendingIntent pendingDeleteIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 3, deleteIntent, 0);


        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Uses the same channel id as LaylioFcmService, so immediate and scheduled notifications
        // share one channel from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Creating channel as per API level 26
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription(CHANNEL_DESCRIPTION);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);

        builder.setSmallIcon(getNotificationIconId())
                .setContentTitle(title)
                .setContentText(messageBody)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setDeleteIntent(pendingDeleteIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        notificationManager.notify(3, builder.build());

    }

    /**
     * Formats the time in the DateTime's own zone. A null eventTime or any formatting failure is
     * caught and gives "".
     */
    public String getEventFormattedTime(DateTime eventTime) {
        try {
            return eventTime.toString(DateTimeFormat.forPattern("HH:mm a"));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public abstract int getNotificationIconId();

    public abstract Class<? extends Activity> getNotificationIntentClass();

}
