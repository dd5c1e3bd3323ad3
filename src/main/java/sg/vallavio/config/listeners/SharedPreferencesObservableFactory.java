package sg.vallavio.config.listeners;

import android.content.SharedPreferences;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Cancellable;

import sg.vallavio.Tuple2;

/**
 * Emits the preferences with the key that changed, starting with the empty key on subscription.
 */
public class SharedPreferencesObservableFactory {
    private final SharedPreferences preferences;

    public SharedPreferencesObservableFactory(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public Observable<Tuple2<SharedPreferences, String>> getPrefsChangedObservable() {
        return Observable.create(new Action1<Emitter<Tuple2<SharedPreferences, String>>>() {
            @Override
            public void call(final Emitter<Tuple2<SharedPreferences, String>> emitter) {
                final SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                    @Override
                    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                        emitter.onNext(new Tuple2<>(sharedPreferences, key));
                    }
                };
                preferences.registerOnSharedPreferenceChangeListener(listener);
                emitter.setCancellation(new Cancellable() {
                    @Override
                    public void cancel() {
                        preferences.unregisterOnSharedPreferenceChangeListener(listener);
                    }
                });
                emitter.onNext(new Tuple2<>(preferences, ""));
            }
        }, Emitter.BackpressureMode.BUFFER);
    }
}
