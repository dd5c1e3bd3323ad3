package sg.vallavio.laylio.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import sg.vallavio.config.calltoprayer.PrayerInfo;
import sg.vallavio.config.listeners.PrayerInfosObservable;
import sg.vallavio.contentproviders.RadioactiveContentProvider;
import sg.vallavio.laylio.Host;
import sg.vallavio.laylio.Laylio1LoginScreen;
import sg.vallavio.laylio.R;
import sg.vallavio.laylio.calltoprayer.CallToPrayerActivity;
import sg.vallavio.laylio.calltoprayer.Laylio1PrayerAlarmService;
import sg.vallavio.laylio.common.schedule.ScheduleAlarmService;
import sg.vallavio.laylio.common.sync.LaylioSyncer;
import sg.vallavio.utils.SelectedItemHelper;
import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String authority = app.getString(R.string.contentprovider_authority);

    private static RemoteMessage message(String payload) {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Concert tonight");
        data.put("text", "Doors open at 8");
        if (payload != null) {
            data.put("payload", payload);
        }
        return new RemoteMessage("/topics/laylio", data);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    private Notification notification(int id) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    @Test
    public void pushWithPayloadSchedulesItsAlarmThatPlaysItsMediaAndOneWithoutPostsANotification() {
        Laylio1FcmService service = Robolectric.buildService(Laylio1FcmService.class).create().get();
        DateTime event = DateTime.now(DateTimeZone.UTC).plusHours(2).withMillisOfSecond(0);
        service.onMessageReceived(message("{\"event_time_utc\": \"" + event + "\", \"display_offset_secs\": 300, \"media\": {\"url\": \"http://127.0.0.1:18080/aod/episode-2.mp3\"}}"));

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(event.minusMinutes(5).getMillis(), alarm.triggerAtTime);
        Intent fires = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(Laylio1SchedulerAlarmReceiver.class.getName(), fires.getComponent().getClassName());
        assertEquals("Doors open at 8", fires.getStringExtra("notification.message"));
        assertNull(notification(101));
        // the reminder plays its own media, not the call to prayer's
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("prayer_media_sound_url", "http://127.0.0.1:18080/aod/episode-1.mp3").commit();
        new Laylio1SchedulerAlarmReceiver().onReceive(app, fires);
        assertEquals("http://127.0.0.1:18080/aod/episode-2.mp3", shadowOf(app).getNextStartedService().getStringExtra("notification.audio"));

        service.onMessageReceived(message(null));
        Notification shown = notification(101);
        assertEquals("Concert tonight", shadowOf(shown).getContentTitle());
        assertEquals(Laylio1LoginScreen.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        assertNull(alarms().getNextScheduledAlarm());
    }

    /** Prayer times for the playing station in two zones; the user follows Singapore's Subuh and Isyak. */
    @Test
    public void prayerAlarmsAreSetForTheUsersZoneAndFiringOneOpensCallToPrayer() {
        DateTime subuh = DateTime.now(DateTimeZone.UTC).plusHours(1).withMillisOfSecond(0);
        DateTime isyak = subuh.plusHours(10);
        ContentValues values = new ContentValues();
        values.put(RadioactiveContentProvider.KEY, "laylio-fm");
        values.put(RadioactiveContentProvider.VALUE, "[{\"id\": \"fm-prayers\", \"media\": {\"url\": \"http://127.0.0.1:18080/aod/episode-1.mp3\"}, \"zones\": {"
                + "\"sg\": {\"displayName\": \"Singapore\", \"schedule\": {\"subuh\": {\"displayName\": \"Subuh\", \"timings\": [\"" + subuh + "\", \"" + subuh.minusDays(1) + "\"]},"
                + " \"zohor\": {\"displayName\": \"Zohor\", \"timings\": [\"" + subuh.plusHours(5) + "\"]}, \"isyak\": {\"displayName\": \"Isyak\", \"timings\": [\"" + isyak + "\"]}}},"
                + "\"jb\": {\"displayName\": \"Johor Bahru\", \"schedule\": {\"subuh\": {\"displayName\": \"Subuh\", \"timings\": [\"" + subuh.plusMinutes(5) + "\"]}}}}}]");
        app.getContentResolver().insert(RadioactiveContentProvider.getContentUri(authority, RadioactiveContentProvider.PRAYER_INFOS), values);
        new SelectedItemHelper(app, app.getString(R.string.product_id), authority).setPlayingAndSelectedStationId("laylio-fm");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("user_selected_prayer_zone", "sg")
                .putStringSet("user_subbed_c2ps", new HashSet<>(Arrays.asList("subuh", "isyak"))).commit();

        Intent start = new Intent(app, Laylio1PrayerAlarmService.class).putExtra("product_id", app.getString(R.string.product_id)).putExtra("authority", authority);
        Robolectric.buildService(Laylio1PrayerAlarmService.class, start).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // only the timings still ahead, 15 minutes early
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms().getScheduledAlarms();
        assertEquals(2, set.size());
        HashSet<Long> times = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : set) {
            times.add(alarm.triggerAtTime);
        }
        assertEquals(new HashSet<>(Arrays.asList(subuh.minusMinutes(15).getMillis(), isyak.minusMinutes(15).getMillis())), times);

        Intent fires = shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent();
        new Laylio1SchedulerAlarmReceiver().onReceive(app, fires);
        Notification shown = notification(3);
        assertEquals("Subuh", shadowOf(shown).getContentTitle());
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(Laylio1LoginScreen.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("to_start_call_to_prayer_activity", false));
        Laylio1LoginScreen launcher = Robolectric.buildActivity(Laylio1LoginScreen.class, open).create().get();
        Intent callToPrayer = shadowOf(launcher).getNextStartedActivity();
        assertEquals(CallToPrayerActivity.class.getName(), callToPrayer.getComponent().getClassName());
        CallToPrayerActivity screen = Robolectric.buildActivity(CallToPrayerActivity.class, callToPrayer).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String next = ((TextView) screen.findViewById(R.id.call_to_prayer_next_lbl)).getText().toString();
        assertTrue(next, next.startsWith("Next: Subuh at "));
        Intent sound = shadowOf(app).getNextStartedService();
        assertEquals(ScheduleAlarmService.class.getName(), sound.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/aod/episode-1.mp3", sound.getStringExtra("notification.audio"));
    }

    /**
     * The prayer screen is open while the sync stores the playing station's prayer times (two zones) on its own thread; choosing
     * another zone or ticking a prayer sets the alarms again at once.
     */
    @Test
    public void thePrayerScreenShowsASyncAndItsChoicesResetTheAlarms() throws Exception {
        StandInServer.start();
        String productId = app.getString(R.string.product_id);
        new SelectedItemHelper(app, productId, authority).setPlayingAndSelectedStationId("laylio-classic");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("user_selected_prayer_zone", "sg")
                .putStringSet("user_subbed_c2ps", new HashSet<>(Arrays.asList("subuh"))).commit();
        Intent start = new Intent(app, Laylio1PrayerAlarmService.class).putExtra("product_id", productId).putExtra("authority", authority);
        ServiceController<Laylio1PrayerAlarmService> service = Robolectric.buildService(Laylio1PrayerAlarmService.class, start).create().startCommand(0, 1);
        CallToPrayerActivity screen = Robolectric.buildActivity(CallToPrayerActivity.class).setup().get();

        URL api = new URL(app.getString(R.string.radioactive_api_base_url));
        Thread sync = new Thread(() -> {
            try {
                new LaylioSyncer(app, api, api, api, authority, productId, app.getString(R.string.org_id)).sync();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        sync.start();
        sync.join();
        shadowOf(Looper.getMainLooper()).idle();
        Spinner zones = screen.findViewById(R.id.call_to_prayer_zones);
        assertEquals(2, zones.getCount());
        assertEquals("Singapore", zones.getSelectedItem());
        String next = ((TextView) screen.findViewById(R.id.call_to_prayer_next_lbl)).getText().toString();
        assertTrue(next, next.startsWith("Next: "));
        PrayerInfo info = new PrayerInfosObservable(authority).create(app.getContentResolver()).toBlocking().first().get("laylio-classic").get(0);
        assertEquals(ahead(info, "sg", "subuh"), alarmTimes());

        zones.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertEquals(ahead(info, "jb", "subuh"), alarmTimes());

        ListView prayers = screen.findViewById(R.id.call_to_prayer_list);
        int zohor = 1;
        assertEquals("Zohor", prayers.getItemAtPosition(zohor).toString().split(" ")[0]);
        prayers.performItemClick(null, zohor, zohor);
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        assertTrue(alarmTimes().containsAll(ahead(info, "jb", "zohor")));
    }

    /** Alarm trigger times now set. */
    private Set<Long> alarmTimes() {
        Set<Long> times = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            times.add(alarm.triggerAtTime);
        }
        return times;
    }

    /** The zone's prayer times still ahead, 15 minutes early. */
    private static Set<Long> ahead(PrayerInfo info, String zone, String prayer) {
        Set<Long> times = new HashSet<>();
        for (DateTime time : info.getZones().get(zone).getSchedule().get(prayer).getUTCTimings()) {
            if (time.minusMinutes(15).isAfterNow()) {
                times.add(time.minusMinutes(15).getMillis());
            }
        }
        return times;
    }

    /** A channel the product drops is unsubscribed after the next sync, though the user never chose any, the last one too. */
    @Test
    public void aChannelRemovedFromTheProductIsUnsubscribed() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("gcm.token", "device-token").commit();
        String channels = "{\"id\": \"news\", \"tags\": [\"auto_subscribe\"]}";
        ContentValues values = new ContentValues();
        values.put(RadioactiveContentProvider.KEY, app.getString(R.string.product_id));
        values.put(RadioactiveContentProvider.VALUE, "[" + channels + ", {\"id\": \"contests\", \"tags\": [\"auto_subscribe\"]}]");
        Uri table = RadioactiveContentProvider.getContentUri(authority, RadioactiveContentProvider.NOTIFICATION_CHANNELS);
        app.getContentResolver().insert(table, values);
        assertEquals(new HashSet<>(Arrays.asList("news", "contests")),
                PreferenceManager.getDefaultSharedPreferences(app).getStringSet("currently_subscribed_channels", null));

        values.put(RadioactiveContentProvider.VALUE, "[" + channels + "]");
        app.getContentResolver().insert(table, values);
        assertTrue(Host.runUntil(() -> ShadowLog.getLogsForTag("FirebaseMessaging").stream().anyMatch(log -> log.msg.equals("unsubscribe /topics/contests"))));

        // the product drops its last channel
        ShadowLog.clear();
        values.put(RadioactiveContentProvider.VALUE, "[]");
        app.getContentResolver().insert(table, values);
        assertTrue(Host.runUntil(() -> ShadowLog.getLogsForTag("FirebaseMessaging").stream().anyMatch(log -> log.msg.equals("unsubscribe /topics/news"))));
    }
}
