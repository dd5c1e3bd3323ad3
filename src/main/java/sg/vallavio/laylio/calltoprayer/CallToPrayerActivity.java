package sg.vallavio.laylio.calltoprayer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import sg.vallavio.AppCompatActivityWithSubscriptions;
import sg.vallavio.ObservableOps;
import sg.vallavio.PairUp;
import sg.vallavio.Tuple2;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.config.NotificationChannel;
import sg.vallavio.config.calltoprayer.PrayerInfo;
import sg.vallavio.config.calltoprayer.PrayerSchedule;
import sg.vallavio.config.listeners.NotificationChannelsObservable;
import sg.vallavio.config.listeners.PrayerInfosObservable;
import sg.vallavio.laylio.CallToPrayerSubscriptionDialog;
import sg.vallavio.laylio.R;
import sg.vallavio.laylio.common.calltoprayer.PrayerAlarmService;
import sg.vallavio.laylio.common.calltoprayer.PrayerPrefs;
import sg.vallavio.laylio.common.calltoprayer.PrayerPrefsObservableFactory;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.utils.CallToPrayerUtils;
import sg.vallavio.utils.Result;
import sg.vallavio.utils.SelectedItemHelper;

/**
 * The playing station's prayer times in the user's zone: the next prayer, the zone to follow and
 * the prayers to be alerted for (the prefs PrayerAlarmService sets its alarms from).
 */
public class CallToPrayerActivity extends AppCompatActivityWithSubscriptions {
    private TextView nextPrayerLbl;
    private Spinner zonesSpinner;
    private ListView prayersList;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calltoprayer_layout);
        setTitle(R.string.call_to_prayer_title);
        nextPrayerLbl = (TextView) findViewById(R.id.call_to_prayer_next_lbl);
        zonesSpinner = (Spinner) findViewById(R.id.call_to_prayer_zones);
        prayersList = (ListView) findViewById(R.id.call_to_prayer_list);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String authority = getString(R.string.contentprovider_authority);
        Observable<SelectedItem> selectedItemObs = new SelectedItemHelper(getApplicationContext(), getString(R.string.product_id), authority)
                .getSelectedItemObservable();
        Observable<PrayerInfo> prayerInfoObs = ObservableOps.toSinglePrayerInfoObs(
                new PrayerInfosObservable(authority).create(getApplicationContext(), getSupportLoaderManager()), selectedItemObs);
        addSubscriptions(Observable.combineLatest(prayerInfoObs, new PrayerPrefsObservableFactory(preferences).getPrayerPrefsObservable(),
                new PairUp<PrayerInfo, PrayerPrefs>()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CrashlyticsLoggingSubscriber<Tuple2<PrayerInfo, PrayerPrefs>>() {
            @Override
            public void onNext(Tuple2<PrayerInfo, PrayerPrefs> infoAndPrefs) {
                show(infoAndPrefs.getA(), infoAndPrefs.getB());
            }
        }));
        // The playing station's channels, subscribed to or left all at once.
        addSubscriptions(ObservableOps.mergeLatestWithClickstream(ObservableOps.clicks(findViewById(R.id.call_to_prayer_notifications_btn)),
                Observable.combineLatest(new NotificationChannelsObservable(authority).create(getApplicationContext(), getSupportLoaderManager()),
                        selectedItemObs, new PairUp<Map<String, List<NotificationChannel>>, SelectedItem>()).observeOn(AndroidSchedulers.mainThread()))
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Map<String, List<NotificationChannel>>, SelectedItem>>() {
                    @Override
                    public void onNext(Tuple2<Map<String, List<NotificationChannel>>, SelectedItem> channelsAndItem) {
                        List<NotificationChannel> channels = channelsAndItem.getA().get(channelsAndItem.getB().getPlayingStationId());
                        channels = channels == null ? new ArrayList<NotificationChannel>() : channels;
                        boolean autoSubscribed = false;
                        for (NotificationChannel channel : channels) {
                            autoSubscribed |= channel.getTags() != null && channel.getTags().contains("auto_subscribe");
                        }
                        new CallToPrayerSubscriptionDialog(CallToPrayerActivity.this, autoSubscribed, channels).show();
                    }
                }));
    }

    /** The alarm service sets the alarms again from the prefs just written. */
    private void updateAlarms() {
        startService(new Intent(this, Laylio1PrayerAlarmService.class).setAction(PrayerAlarmService.UPDATE_PRAYER_ACTION)
                .putExtra("product_id", getString(R.string.product_id)).putExtra("authority", getString(R.string.contentprovider_authority)));
    }

    private void show(PrayerInfo info, final PrayerPrefs prefs) {
        final List<String> zoneIds = new ArrayList<>(info.getZones().keySet());
        List<String> zoneNames = new ArrayList<>();
        for (String zoneId : zoneIds) {
            zoneNames.add(info.getZones().get(zoneId).getDisplayName());
        }
        // Without a known zone the first one is followed, and stored so its alarms are set.
        final String zoneId = zoneIds.contains(prefs.getPrayerZoneId()) ? prefs.getPrayerZoneId() : zoneIds.get(0);
        zonesSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, zoneNames));
        zonesSpinner.setSelection(zoneIds.indexOf(zoneId));
        zonesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!zoneIds.get(position).equals(prefs.getPrayerZoneId())) {
                    preferences.edit().putString("user_selected_prayer_zone", zoneIds.get(position)).apply();
                    updateAlarms();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Map<String, PrayerSchedule> schedule = info.getZones().get(zoneId).getSchedule();
        final List<String> prayerIds = new ArrayList<>(schedule.keySet());
        List<String> prayerLabels = new ArrayList<>();
        for (String prayerId : prayerIds) {
            Result<DateTime> time = CallToPrayerUtils.getTargetDatePrayerTime(schedule.get(prayerId).getLocalTimings());
            prayerLabels.add(schedule.get(prayerId).getDisplayName() + (time.isSuccessful() ? "  " + CallToPrayerUtils.formatToDisplayableTime(time.get()) : ""));
        }
        prayersList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, prayerLabels));
        for (int i = 0; i < prayerIds.size(); i++) {
            prayersList.setItemChecked(i, prefs.getSelectedPrayers().contains(prayerIds.get(i)));
        }
        prayersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Set<String> selected = new HashSet<>(prefs.getSelectedPrayers());
                if (prayersList.isItemChecked(position)) {
                    selected.add(prayerIds.get(position));
                } else {
                    selected.remove(prayerIds.get(position));
                }
                preferences.edit().putStringSet("user_subbed_c2ps", selected).apply();
                updateAlarms();
            }
        });

        // After today's last prayer, tomorrow's first one is next.
        DateTime day = DateTime.now();
        Result<PrayerSchedule> next = CallToPrayerUtils.getNextUpTodayPrayerSchedule(schedule, day);
        if (!next.isSuccessful()) {
            next = CallToPrayerUtils.getTomorrowFirstPrayerSchedule(schedule, day);
            day = day.plusDays(1);
        }
        if (next.isSuccessful()) {
            Result<DateTime> time = CallToPrayerUtils.getTargetDatePrayerTime(day, next.get().getLocalTimings());
            nextPrayerLbl.setText(getString(R.string.call_to_prayer_next, next.get().getDisplayName(),
                    time.isSuccessful() ? CallToPrayerUtils.formatToDisplayableTime(time.get()) : ""));
        }
    }
}
