/*
 * Schedules wake-up alarms 15 minutes before each subscribed prayer start time, and records which
 * alarms it set. When started with extras, it builds a stream of the selected prayer info from a
 * content provider, keyed by the intent's authority and product id. It combines that stream with
 * the user's prayer preferences from shared preferences. Each combined value becomes a
 * PrayerAlarmAction in sortAlarmActions and is applied by updateAlarms. The ids of the alarms that
 * were set are saved under one preference key, so the next update can cancel them. An
 * UPDATE_PRAYER_ACTION start re-runs the computation through a subject, and subclasses supply the
 * broadcast receiver that the alarms target.
 */
package sg.vallavio.laylio.common.calltoprayer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

import sg.vallavio.ObservableOps;
import sg.vallavio.PairUp;
import sg.vallavio.Tuple2;
import sg.vallavio.config.calltoprayer.PrayerInfo;
import sg.vallavio.config.calltoprayer.PrayerMedia;
import sg.vallavio.config.calltoprayer.PrayerSchedule;
import sg.vallavio.config.calltoprayer.PrayerZone;
import sg.vallavio.config.listeners.PrayerInfosObservable;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.utils.SelectedItemHelper;

public abstract class PrayerAlarmService extends Service {
    public static final String UPDATE_PRAYER_ACTION = "update.subbed.prayer.action";
    private SharedPreferences sharedPreferences;
    private PrayerPrefsObservableFactory factory;
    private String authority;
    private String productId;
    private Observable<PrayerAlarmAction> prayerInfoUpdatedObs;
    private Observable<PrayerAlarmAction> userSubbedPrayersObs;
    private Subscription prayerInfoUpdatedObsSubscription;
    private Subscription userSubbedPrayerObsSubscription;
    private Observable<PrayerInfo> prayerInfoObservable;
    private AlarmManager alarmManager;
    /**
     * Receives true whenever a start intent carries UPDATE_PRAYER_ACTION, and the first pipeline
     * below pairs it with the prayer info and prefs.
     */
    private PublishSubject<Boolean> updatePrayersSubject;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only through startService and
        // onStartCommand.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        factory = new PrayerPrefsObservableFactory(sharedPreferences);
        updatePrayersSubject = PublishSubject.create();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky service restarted by the system can receive a null intent, in which case
        // nothing is rebuilt or re-triggered.
        if (intent != null) {
            if (intent.getAction() != null) {
                if (intent.getAction().equals(UPDATE_PRAYER_ACTION)) {
                    // A PublishSubject delivers only to subscribers that already exist, so on the
                    // first start this emission comes before the subscription below and is
                    // dropped.
                    updatePrayersSubject.onNext(true);
                }
            }
            if (intent.getExtras() != null) {
                // These fields are overwritten on every start that has extras, and
                // createAlarmNotificationIntent reads them, so alarm intents carry the most recent
                // values.
                productId = intent.getStringExtra("product_id");
                authority = intent.getStringExtra("authority");

                PrayerInfosObservable prayerInfosObservable = new PrayerInfosObservable(authority);

                // This is reassigned on each start, but the pipelines below are built only once,
                // so they keep the stream from the first start that had extras.
                prayerInfoObservable = ObservableOps.toSinglePrayerInfoObs(
                        prayerInfosObservable.create(getContentResolver(), new Handler()).distinctUntilChanged(),
                        new SelectedItemHelper(getApplicationContext(), productId, authority).getSelectedItemObservable())
                        .distinctUntilChanged();

                // Emits nothing until both sources have emitted, then emits a new pair whenever
                // either source changes.
                Observable<Tuple2<PrayerInfo, PrayerPrefs>> prayerInfoPrefObservable = Observable.combineLatest(prayerInfoObservable,
                        factory.getPrayerPrefsObservable(),
                        new PairUp<PrayerInfo, PrayerPrefs>());


                // The null check builds each pipeline at most once per service instance, so
                // repeated starts do not stack subscriptions.
                if (userSubbedPrayerObsSubscription == null) {
                    userSubbedPrayersObs = ObservableOps.mergeWithLatest(updatePrayersSubject, prayerInfoPrefObservable)
                            .map(new Func1<Tuple2<Boolean, Tuple2<PrayerInfo, PrayerPrefs>>, PrayerAlarmAction>() {
                                @Override
                                public PrayerAlarmAction call(Tuple2<Boolean, Tuple2<PrayerInfo, PrayerPrefs>> pairUp) {
                                    // The tuple is (signal, (info, prefs)), so getB().getB() is
                                    // the prefs and getB().getA() is the prayer info.
                                    return sortAlarmActions(pairUp.getB().getB(), pairUp.getB().getA());
                                }
                            });
                    this.userSubbedPrayerObsSubscription = userSubbedPrayersObs
                            .subscribe(new CrashlyticsLoggingSubscriber<PrayerAlarmAction>() {
                                @Override
                                public void onNext(PrayerAlarmAction prayerAlarmAction) {
                                    updateAlarms(prayerAlarmAction);
                                }
                            });
                }

                if (prayerInfoUpdatedObsSubscription == null) {
                    prayerInfoUpdatedObs = ObservableOps.mergeWithLatest(prayerInfoObservable.distinctUntilChanged(), factory.getPrayerPrefsObservable())
                            .map(new Func1<Tuple2<PrayerInfo, PrayerPrefs>, PrayerAlarmAction>() {
                                @Override
                                public PrayerAlarmAction call(Tuple2<PrayerInfo, PrayerPrefs> pairUp) {
                                    return sortAlarmActions(pairUp.getB(), pairUp.getA());
                                }
                            });

                    // On each info or prefs change, this saves the media URL before re-applying
                    // alarms.
                    this.prayerInfoUpdatedObsSubscription = prayerInfoUpdatedObs
                            .distinctUntilChanged()
                            .subscribe(new CrashlyticsLoggingSubscriber<PrayerAlarmAction>() {
                                @Override
                                public void onNext(PrayerAlarmAction prayerAlarmAction) {
                                    updateCurrentPrayerMediaUrl(prayerAlarmAction.getPrayerMedia().getUrl());
                                    updateAlarms(prayerAlarmAction);
                                }
                            });
                }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Every schedule in the user's zone goes into alarmsToRemove, and only the schedules whose key
     * is in the selected set go into alarmsToSet. For example, with zone schedules {A, B, C} and
     * selection {B}, it removes {A, B, C} and sets {B}. If the zone id is not in the info's zones,
     * both maps are empty, so updateAlarms cancels the stored ids and sets nothing.
     */
    public PrayerAlarmAction sortAlarmActions(PrayerPrefs prefs, PrayerInfo prayerInfo) {
        String prayerZoneId = prefs.getPrayerZoneId();
        Map<String, PrayerSchedule> alarmsToSet = new HashMap<>();
        Map<String, PrayerSchedule> alarmsToRemove = new HashMap<>();

        PrayerZone prayerZone = prayerInfo.getZones().get(prayerZoneId);
        if (prayerZone != null) {

            for (Map.Entry<String, PrayerSchedule> prayerScheduleEntry : prayerZone.getSchedule().entrySet()) {
                alarmsToRemove.put(prayerScheduleEntry.getKey(), prayerScheduleEntry.getValue());
            }

            for (Map.Entry<String, PrayerSchedule> prayerScheduleEntry : prayerZone.getSchedule().entrySet()) {
                if (prefs.getSelectedPrayers().contains(prayerScheduleEntry.getKey())) {
                    alarmsToSet.put(prayerScheduleEntry.getKey(), prayerScheduleEntry.getValue());
                }
            }
        }

        return new PrayerAlarmAction(prayerInfo.getMedia(), alarmsToSet, alarmsToRemove);
    }

    private void updateAlarms(PrayerAlarmAction action) {
        // Stored ids are the epoch millis of prayer start times; every stored id is cancelled,
        // including ids that match none of this schedule's timings.
        if (!(getCurrentlySetAlarmIds().isEmpty())) {
            // Cancels each stored id that equals a start time in a removed schedule, using an
            // intent that carries that schedule's display name.
            for (Map.Entry<String, PrayerSchedule> prayerScheduleEntry : action.getAlarmsToRemove().entrySet()) {
                PrayerSchedule prayerSchedule = prayerScheduleEntry.getValue();
                for (String alarmId : getCurrentlySetAlarmIds()) {
                    DateTime[] utcTimings = prayerSchedule.getUTCTimings();
                    for (DateTime startTime : utcTimings) {
                        long ts = startTime.getMillis();
                        // Stored ids are always written with String.valueOf of a long, so
                        // parseLong succeeds on ids this class saved.
                        if (Long.parseLong(alarmId) == ts) {
                            Intent intent = createAlarmNotificationIntent(prayerSchedule.getDisplayName());
                            PendingIntent pendingIntent = createAlarmPendingIntent(Long.parseLong(alarmId), intent);
                            removeAlarms(pendingIntent);
                        }
                    }
                }
            }
            for (String alarmId : getCurrentlySetAlarmIds()) {
                removeAlarms(createAlarmPendingIntent(Long.parseLong(alarmId), createAlarmNotificationIntent(null)));
            }
        }

        Set<String> newAlarms = new HashSet<>();
        for (Map.Entry<String, PrayerSchedule> prayerScheduleEntry : action.getAlarmsToSet().entrySet()) {
            PrayerSchedule prayerSchedule = prayerScheduleEntry.getValue();
            for (DateTime startTime : prayerSchedule.getUTCTimings()) {
                // Alarm fires 15 minutes before the scheduled prayer time
                DateTime triggerTime = getTriggerTime(startTime.toString(), 15 * 60, DateTimeZone.getDefault());
                // Trigger times already in the past are neither scheduled nor recorded.
                if (triggerTime.isAfterNow()) {
                    long ts = startTime.getMillis();
                    PendingIntent pendingIntent = createAlarmPendingIntent(ts, createAlarmNotificationIntent(prayerSchedule.getDisplayName()));
                    setAlarms(triggerTime.getMillis(), pendingIntent);
                    // The recorded id is the prayer start time, not the trigger time, because the
                    // cancel logic matches ids against schedule timings.
                    newAlarms.add(String.valueOf(ts));
                }
            }
        }
        // Replaces the whole stored set, so it ends up holding only the alarms set in this call.
        updateCurrentlySetAlarmIds(newAlarms);
    }

    private Intent createAlarmNotificationIntent(String prayerName) {
        Intent intent = new Intent(this, getSchedulerAlarmReceiverClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("product_id", productId);
        intent.putExtra("authority", authority);
        intent.putExtra("notification.title", prayerName);
        // The text assumes the 15 * 60 second offset used in updateAlarms, so the two must change
        // together.
        intent.putExtra("notification.message", "will commence in 15 minutes.");
        intent.putExtra("to_start_call_to_prayer_activity", true);
        return intent;
    }


    private PendingIntent createAlarmPendingIntent(long timeStamp, Intent intent) {
        // The request code keeps the low 32 bits of the millisecond timestamp. PendingIntent
        // matching ignores extras, so the request code and receiver class identify an alarm, and
        // an intent with a null title still matches. With flags 0, an existing matching
        // PendingIntent keeps its original extras.
        return PendingIntent.getBroadcast(this, (int) timeStamp, intent, 0);
    }

    private void setAlarms(long triggerTime, PendingIntent pendingIntent) {
        // RTC_WAKEUP uses wall-clock milliseconds and wakes the device; on newer Android, set()
        // may deliver the alarm inexactly.
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
    }

    private void removeAlarms(PendingIntent pendingIntent) {
        alarmManager.cancel(pendingIntent);
    }

    private Set<String> getCurrentlySetAlarmIds() {
        // Returns an empty set when nothing has been saved yet; callers only read the returned
        // set.
        return sharedPreferences.getStringSet("set_prayer_alarm_ids", new HashSet<String>());
    }

    private void updateCurrentlySetAlarmIds(Set<String> alarmIds) {
        sharedPreferences.edit().putStringSet("set_prayer_alarm_ids", alarmIds).apply();
    }

    private void updateCurrentPrayerMediaUrl(Uri url) {
        // A null URL leaves the stored value untouched, and the write is skipped when the stored
        // string already matches.
        if (url != null) {
            String existingMediaUrl = sharedPreferences.getString("prayer_media_sound_url", "");
            if (!existingMediaUrl.equals(url.toString())) {
                sharedPreferences.edit().putString("prayer_media_sound_url", url.toString()).apply();
            }
        }
    }

    private DateTime getTriggerTime(String scheduledTime, int seconds, DateTimeZone dt) {
        // seconds * 1000 is int arithmetic, so 900 seconds becomes 900000 ms; the result is
        // expressed in the given zone.
        return new DateTime(scheduledTime).minusMillis(seconds * 1000).withZone(dt);
    }

    /**
     * The receiver class that each alarm broadcast targets, used in createAlarmNotificationIntent.
     */
    public abstract Class<? extends BroadcastReceiver> getSchedulerAlarmReceiverClass();

    @Override
    public void onDestroy() {
        if (userSubbedPrayerObsSubscription != null) {
            userSubbedPrayerObsSubscription.unsubscribe();
        }
        if (prayerInfoUpdatedObsSubscription != null) {
            prayerInfoUpdatedObsSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // The fields stay non-null after unsubscribing, so the once-only guards in onStartCommand
        // will not rebuild the pipelines on this instance.
        if (userSubbedPrayerObsSubscription != null) {
            userSubbedPrayerObsSubscription.unsubscribe();
        }
        if (prayerInfoUpdatedObsSubscription != null) {
            prayerInfoUpdatedObsSubscription.unsubscribe();
        }
        stopSelf();
    }

    /**
     * An inner class that holds the two maps by reference and does not override equals, so
     * instances compare by identity.
     */
    public class PrayerAlarmAction {
        private PrayerMedia prayerMedia;
        private Map<String, PrayerSchedule> alarmsToSet;
        private Map<String, PrayerSchedule> alarmsToRemove;

        private PrayerAlarmAction(PrayerMedia prayerMedia, Map<String, PrayerSchedule> alarmsToSet, Map<String, PrayerSchedule> alarmsToRemove) {
            this.prayerMedia = prayerMedia;
            this.alarmsToSet = alarmsToSet;
            this.alarmsToRemove = alarmsToRemove;
        }

        public PrayerMedia getPrayerMedia() {
            return prayerMedia;
        }

        public Map<String, PrayerSchedule> getAlarmsToSet() {
            return alarmsToSet;
        }

        public Map<String, PrayerSchedule> getAlarmsToRemove() {
            return alarmsToRemove;
        }
    }
}
