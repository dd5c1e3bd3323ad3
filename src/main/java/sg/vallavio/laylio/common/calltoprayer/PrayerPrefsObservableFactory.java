/*
 * Turns shared-preference change events into a stream of PrayerPrefs, rereading the zone id and
 * the subscribed prayers on each change. The mapped stream is built once in the constructor, and
 * every caller of getPrayerPrefsObservable receives a filtered view of it.
 */
package sg.vallavio.laylio.common.calltoprayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

import rx.Observable;
import rx.functions.Func1;

import sg.vallavio.NonNullFilter;
import sg.vallavio.Tuple2;
import sg.vallavio.config.listeners.SharedPreferencesObservableFactory;

public class PrayerPrefsObservableFactory {
    private final Observable<PrayerPrefs> prayerPrefsObservable;
    private SharedPreferencesObservableFactory factory;

    public PrayerPrefsObservableFactory(Context context) {
        this(PreferenceManager.getDefaultSharedPreferences(context));
    }

    public PrayerPrefsObservableFactory(SharedPreferences sharedPreferences) {
        factory = new SharedPreferencesObservableFactory(sharedPreferences);

        prayerPrefsObservable = factory.getPrefsChangedObservable()
                .map(new Func1<Tuple2<SharedPreferences, String>, PrayerPrefs>() {
                    @Override
                    public PrayerPrefs call(Tuple2<SharedPreferences, String> sharedPreferencesStringTuple2) {
                        // The changed key in the tuple is ignored, so a write to any unrelated key
                        // also emits a freshly read PrayerPrefs.
                        return extractPrayerPrefsFromSharedPreferences(sharedPreferencesStringTuple2.getA());
                    }
                });
    }

    public Observable<PrayerPrefs> getPrayerPrefsObservable() {
        return prayerPrefsObservable.filter(new NonNullFilter<PrayerPrefs>());
    }

    private PrayerPrefs extractPrayerPrefsFromSharedPreferences(SharedPreferences sharedPreferences) {
        String prayerZoneId = sharedPreferences.getString("user_selected_prayer_zone", null);
        Set<String> selectedPrayers = sharedPreferences.getStringSet("user_subbed_c2ps", new HashSet<String>());
        // When no zone is stored, the default PrayerPrefs is returned and the stored selection is
        // dropped: zone unset with subscriptions {X} yields an empty id and an empty set.
        if (prayerZoneId != null) {
            return new PrayerPrefs(prayerZoneId, selectedPrayers);
        } else {
            return new PrayerPrefs();
        }
    }
}
