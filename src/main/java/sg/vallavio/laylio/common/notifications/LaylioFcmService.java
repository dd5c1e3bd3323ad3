/*
 * Receives Firebase data messages and either shows a notification at once or schedules one for
 * later. A message without a "payload" string is posted straight away. A message whose JSON
 * payload has "event_time_utc" becomes a wake-up alarm, set "display_offset_secs" seconds before
 * that time. That alarm delivers title, text, image and media as extras to a receiver class chosen
 * by the subclass. Subclasses also supply the icon and the activity opened from a notification.
 * Any exception while handling a message is printed and the message is dropped.
 */
package sg.vallavio.laylio.common.notifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONObject;

import sg.vallavio.utils.StringUtils;

public abstract class LaylioFcmService extends FirebaseMessagingService {

    // The id of the channel.
    private static final String CHANNEL_ID = "scheduler_alarm_notification_channel_id";
    // The user-visible name of the channel.
    private static final CharSequence CHANNEL_NAME = "scheduler_alarm_notification_channel_name";
    // The user-visible description of the channel.
    private static final String CHANNEL_DESCRIPTION = "scheduler_alarm_notification_channel_des";


    /**
     * Text falls back from "text" to "message": text "" with message "Hi" shows "Hi". A payload
     * without "event_time_utc" is logged and dropped; it does not fall back to an immediate
     * notification.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        remoteMessage.getFrom();

        Map data = remoteMessage.getData();
        try {
            String title = (String) data.get("title");
            String message = StringUtils.IsNullOrEmpty((String)data.get("text")) ? (String) data.get("message") : (String) data.get("text");
            String imageUrl = (String) data.get("image");
            String str_payload = (String) data.get("payload");
            if (!StringUtils.IsNullOrEmpty(str_payload)) {

                JSONObject payload = new JSONObject(str_payload);
                // optInt gives 0 when the field is missing, so the alarm then fires at the event
                // time itself.
                int offset = payload.optInt("display_offset_secs");
                String eventTimeUtc = payload.optString("event_time_utc");

                if (!StringUtils.IsNullOrEmpty(eventTimeUtc)) {

                    // Media is optional; without it mediaUrl stays "" and autoplay false.
                    // SchedulerAlarmReceiver treats an empty "notification.audio" extra as no
                    // playback.
                    JSONObject mediaJson = payload.optJSONObject("media");
                    String mediaUrl = "";
                    boolean autoplay = false;

                    if (mediaJson != null) {
                        mediaUrl = mediaJson.optString("url");
                        autoplay = mediaJson.optBoolean("autoplay");
                    }

                    scheduleAlarm(eventTimeUtc, offset, title, message, imageUrl, mediaUrl, autoplay);
                } else {
                    Log.e("LaylioGCM", "No event_time_utc field found within Payload, ignoring the message");
                }
            } else {
                sendNotification(title, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the fixed id 101, so each new immediate notification replaces the previous one still
     * shown. FLAG_ONE_SHOT lets the tap intent be used once.
     */
    private void sendNotification(String title, String messageBody) {

        Intent intent = new Intent(this, getNotificationIntentClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26. Creating a channel with an id that already exists does
        // not add a second one, so calling this on every message is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Creating channel as per API level 26
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription(CHANNEL_DESCRIPTION);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);

        builder.setSmallIcon(getNotificationIconId())
                .setContentTitle(title)
                .setContentText(messageBody)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        notificationManager.notify(101, builder.build());

    }

    /**
     * Without a receiver class from the subclass nothing is scheduled; the message is only logged.
     */
    private void scheduleAlarm(String eventTimeInUtc, int targetTriggerTimeOffset, String title, String message, String imageUrl, String audioUrl, boolean autoplay) {

        Class<? extends BroadcastReceiver> schedulerAlarmReceiverClass = getSchedulerAlarmReceiverClass();
        if (schedulerAlarmReceiverClass != null) {
            DateTime triggerTime = getTriggerTime(eventTimeInUtc, targetTriggerTimeOffset);
            long triggerTimeMillis = triggerTime.getMillis();

            Intent intent = new Intent(this, schedulerAlarmReceiverClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Pass the data to the alarm receiver
            intent.putExtra("notification.title", title);
            intent.putExtra("notification.message", message);
            intent.putExtra("notification.image", imageUrl);
            intent.putExtra("notification.audio", audioUrl);
            intent.putExtra("notification.autoplay", autoplay);
            intent.putExtra("notification.event.time", eventTimeInUtc);


            // The request code comes from the current time cast to int, so PendingIntents for
            // separate messages stay distinct. Without that, a later alarm could replace an
            // earlier one, because extras do not count when PendingIntents are matched.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(this, (int) System.currentTimeMillis(), intent, 0);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

            // From API 23 setAndAllowWhileIdle lets the alarm fire during Doze. From API 19 to 22
            // setExact is needed because plain set became inexact. Below 19 plain set is already
            // exact.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTimeMillis, alarmIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTimeMillis, alarmIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTimeMillis, alarmIntent);
            }
        } else {
            Log.e("LaylioGCM", "Unable to schedule Alarm without AlarmReceiverClass provided");
        }
    }

    public abstract int getNotificationIconId();

    public abstract Class<? extends Activity> getNotificationIntentClass();

    public abstract Class<? extends BroadcastReceiver> getSchedulerAlarmReceiverClass();

    /**
     * Parses the ISO time as UTC and subtracts the offset in seconds. withZone only changes the
     * display zone, not the instant, so getMillis is unaffected. Example: an event at 18:30 UTC
     * with offset 600 gives 18:20 UTC, whatever the target zone.
     */
    public DateTime getTriggerTime(String eventTimeInUtc, int offset, DateTimeZone toTimezone) {
        return (new DateTime(eventTimeInUtc, DateTimeZone.UTC)).minusMillis(offset * 1000).withZone(toTimezone);
    }

    /**
     * Shows the same instant in the device's default zone.
     */
    public DateTime getTriggerTime(String eventTimeInUtc, int offset) {
        return getTriggerTime(eventTimeInUtc, offset, DateTimeZone.getDefault());
    }

}
