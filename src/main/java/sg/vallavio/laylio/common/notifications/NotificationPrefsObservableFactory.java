/*
 * Turns preference change events into a stream of NotificationPrefs. Each event is a pair of the
 * preferences and the changed key. Only the empty key and the three notification keys cause a
 * rebuild. Other keys map to null and are filtered out. A rebuild reads the token, the stored
 * subscribed set and a JSON object of user choices. When the token is empty it yields null, so
 * nothing is emitted until a token is present.
 */
package sg.vallavio.laylio.common.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

import sg.vallavio.NonNullFilter;
import sg.vallavio.Tuple2;
import sg.vallavio.config.listeners.SharedPreferencesObservableFactory;

public class NotificationPrefsObservableFactory {

    private SharedPreferencesObservableFactory factory;

    /**
     * Built once in the constructor; every getNotificationPrefsObs caller filters this same chain.
     */
    private final Observable<NotificationPrefs> notificationPrefsObservable;

    public NotificationPrefsObservableFactory(Context context) {
        this(PreferenceManager.getDefaultSharedPreferences(context));
    }

    public NotificationPrefsObservableFactory(SharedPreferences preferences) {

        factory = new SharedPreferencesObservableFactory(preferences);

        notificationPrefsObservable = factory.getPrefsChangedObservable()
                .map(new Func1<Tuple2<SharedPreferences, String>, NotificationPrefs>() {
                    @Override
                    public NotificationPrefs call(Tuple2<SharedPreferences, String> sharedPrefsAndKeyTuple) {

                        String key = sharedPrefsAndKeyTuple.getB();
                        // The empty key is accepted together with "gcm.token",
                        // "currently_subscribed_channels" and "user_subscribed_channels".
                        if (key.equals("") ||
                                key.equals("gcm.token") ||
                                key.equals("currently_subscribed_channels") ||
                                key.equals("user_subscribed_channels")) {

                            return extractNotificationPrefsFromSharedPreferences(sharedPrefsAndKeyTuple.getA());
                        } else {
                            return null;
                        }
                    }
                }).filter(new NonNullFilter<NotificationPrefs>());
    }

    public Observable<NotificationPrefs> getNotificationPrefsObs() {
        return notificationPrefsObservable.filter(new NonNullFilter<NotificationPrefs>());
    }

    private NotificationPrefs extractNotificationPrefsFromSharedPreferences(SharedPreferences sharedPreferences) {

        // A missing token reads as "", which later makes the rebuild return null.
        String token = sharedPreferences.getString("gcm.token", "");
        Set<String> currentlySubscribed = sharedPreferences.getStringSet("currently_subscribed_channels", new HashSet<String>());

        // also check for user selection
        Map<String, Boolean> prefs = new HashMap<>();

        String userPrefsJsonString = sharedPreferences.getString("user_subscribed_channels", null);

        // Only a non-empty token produces prefs; the result is null otherwise.
        if (!token.isEmpty()) {

            // Retrieve user subscribed channels and update the notifs prefs
            NotificationPrefs notificationPrefs = new NotificationPrefs(token, currentlySubscribed, prefs);
            // Without a stored user prefs string, the user prefs stay empty; the currently
            // subscribed set is kept either way.
            if (userPrefsJsonString != null && !userPrefsJsonString.isEmpty()) {

                try {
                    JSONObject json = new JSONObject(userPrefsJsonString);

                    // Copies each top-level key into the map: {"a":true,"b":false} becomes
                    // {a:true, b:false}. A value that optBoolean cannot read as a boolean becomes
                    // false.
                    Iterator<String> iterator = json.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        prefs.put(key, json.optBoolean(key));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                notificationPrefs = new NotificationPrefs(token, currentlySubscribed, prefs);
            }

            return notificationPrefs;
        }

        return null;

    }
}
