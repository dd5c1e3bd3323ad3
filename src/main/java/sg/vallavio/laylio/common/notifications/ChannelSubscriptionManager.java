/*
 * Works out which push topics this device should follow for one product, and applies that plan.
 * validChannels gathers the channels listed under the product id and under each of its stations'
 * ids. toNotificationActions compares that set with the latest NotificationPrefs and builds a
 * subscribe/unsubscribe plan. start wires the two together and ignores a plan equal to the
 * previous one. For each new plan it changes Firebase topic subscriptions on a background task and
 * writes the subscribe set to the "currently_subscribed_channels" preference. When the prefs
 * stream comes from NotificationPrefsObservableFactory, that preference write is read back as the
 * next getCurrentlySubscribed set.
 */
package sg.vallavio.laylio.common.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.functions.Func2;

import sg.vallavio.NonNullFilter;
import sg.vallavio.config.NotificationChannel;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.utils.StringUtils;

public class ChannelSubscriptionManager {

    private static final String TAG = "ChannelSubscription";

    private Context context;
    /**
     * Target of the write in updatePrefsChannelSubscription; only the
     * "currently_subscribed_channels" key is touched here.
     */
    private SharedPreferences preferences;

    public ChannelSubscriptionManager(Context context, SharedPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
    }

    /**
     * combineLatest emits nothing until both maps have arrived once, then recomputes on every new
     * map from either side. Example: productId "p1", stations {p1:[s1,s2]}, channels {p1:[c1],
     * s1:[c2], s3:[c9]} gives {c1, c2}; s2 has no entry and adds nothing, and s3 is not a station
     * of p1. A product missing from both maps yields an empty set, not an error.
     */
    public Observable<Set<NotificationChannel>> validChannels(final String productId, Observable<Map<String, List<Station>>> stationsObservable, Observable<Map<String, List<NotificationChannel>>> productToChannelsObs) {
        return Observable.combineLatest(stationsObservable, productToChannelsObs, new Func2<Map<String, List<Station>>, Map<String, List<NotificationChannel>>, Set<NotificationChannel>>() {
            @Override
            public Set<NotificationChannel> call(Map<String, List<Station>> productToStations, Map<String, List<NotificationChannel>> productToChannels) {
                Set<NotificationChannel> channels = new HashSet<>();
                if (productToChannels.containsKey(productId)) {
                    channels.addAll(productToChannels.get(productId));
                }
                // Station ids are looked up in the same channel map as product ids, so one map
                // serves both levels.
                if (productToStations.containsKey(productId)) {
                    for (Station station : productToStations.get(productId)) {
                        if (productToChannels.containsKey(station.getId())) {
                            channels.addAll(productToChannels.get(station.getId()));
                        }
                    }
                }
                return channels;
            }
        });
    }

    /**
     * Builds the plan from each pair of the latest valid set and latest prefs. Example: valid
     * {a,b,c}, userPrefs {a:true, b:false}, c tagged "auto_subscribe", currentlySubscribed {a,d}:
     * subscribe {a,c}, unsubscribe {b,d}. User choices for ids outside the valid set are ignored.
     * An untagged channel with no user choice lands in neither set, unless it was currently
     * subscribed, in which case it is unsubscribed.
     */
    public Observable<NotificationAction> toNotificationActions(Observable<Set<NotificationChannel>> validChannelsObs,
                                                                Observable<NotificationPrefs> notificationPrefsObs) {

        Observable<NotificationAction> notificationActionObs = Observable.combineLatest(validChannelsObs, notificationPrefsObs, new Func2<Set<NotificationChannel>, NotificationPrefs, NotificationAction>() {
            @Override
            public NotificationAction call(Set<NotificationChannel> validChannels, NotificationPrefs notificationPrefs) {

                // Current iteration of what to subscribe to / unsubscribe from. May be modified when logic below is run
                Set<String> unionSubscribed = new HashSet<>();
                // An id never ends up in both sets: a user choice sends it to exactly one, and the
                // loop below only adds ids missing from unionSubscribed.
                Set<String> unionUnsubscribed = new HashSet<>();

                for (NotificationChannel channel : validChannels) {

                    // An explicit user choice always wins over the auto-subscribe tag.
                    if (notificationPrefs.getUserPrefs().containsKey(channel.getId())) {
                        // If the user has interacted with this channel before, use the user selection = subscribe or unsubscribe
                        if (notificationPrefs.getUserPrefs().get(channel.getId())) {
                            unionSubscribed.add(channel.getId());
                        } else {
                            unionUnsubscribed.add(channel.getId());
                        }
                    } else {
                        // If the user has not interacted with this channel, auto subscribe it when tagged for it
                        if (isAutoSubscribeChannel(channel)) {
                            unionSubscribed.add(channel.getId());
                        }
                    }
                }

                // For whatever channel still subscribed but not selected, unsubscribe it
                for (String prevSubscribed : notificationPrefs.getCurrentlySubscribed()) {
                    if (!unionSubscribed.contains(prevSubscribed)) {
                        unionUnsubscribed.add(prevSubscribed);
                    }
                }

                // The token is carried along so that both update steps can skip the work when it
                // is empty.
                return new NotificationAction(notificationPrefs.getToken(), unionSubscribed, unionUnsubscribed);

            }
        });

        return notificationActionObs.filter(new NonNullFilter<NotificationAction>());


    }

    /**
     * Entry point; nothing happens until it is called, and each call creates a separate
     * subscription that runs independently of any earlier one.
     */
    public void start(final String productId, Observable<Map<String, List<Station>>> stationsObservable, Observable<Map<String, List<NotificationChannel>>> productToChannelsObs, final Observable<NotificationPrefs> notificationPrefsObs) {

        Observable<Set<NotificationChannel>> validChannelsObs = validChannels(productId, stationsObservable, productToChannelsObs);

        Observable<NotificationAction> actionObs = toNotificationActions(validChannelsObs, notificationPrefsObs);

        // distinctUntilChanged relies on NotificationAction.equals over the token and both sets. A
        // preference write that leads to the same plan is therefore not applied a second time.
        actionObs.distinctUntilChanged().subscribe(new CrashlyticsLoggingSubscriber<NotificationAction>() {
            @Override
            public void onNext(NotificationAction notificationAction) {
                updateSubcriptionChannelsStatus(notificationAction, productId);
            }
        });
    }

    /**
     * The Firebase work is only queued on a background task, while the preference write below
     * happens right away. The stored set can therefore be updated before the topic calls have run.
     */
    private void updateSubcriptionChannelsStatus(final NotificationAction notificationAction, final String productId) {
        updateGcmSubscription(notificationAction, productId);
        updatePrefsChannelSubscription(notificationAction);
    }

    private void updatePrefsChannelSubscription(NotificationAction notificationAction) {

        // With an empty token nothing is stored, matching updateGcmSubscription, which also skips
        // topic changes.
        if (StringUtils.IsNullOrEmpty(notificationAction.getToken())) {
            return;
        }

        final SharedPreferences.Editor editor = preferences.edit();
        // Only the subscribe set is persisted; the next pass rebuilds the unsubscribe side from
        // it.
        editor.putStringSet("currently_subscribed_channels", notificationAction.getChannelIdsToSubscribe());

        // commit writes synchronously and reports failure as false; a failure is only logged, and
        // the plan is not retried.
        if (!editor.commit()) {
            Log.e(TAG, "Unable to store to prefs: currently_subscribed_channels");
        }
    }

    /**
     * A channel with null or empty tags is never auto-subscribed.
     */
    private boolean isAutoSubscribeChannel(NotificationChannel channel) {

        if (channel.getTags() == null || channel.getTags().isEmpty()) {
            return false;
        }

        return channel.getTags().contains("auto_subscribe");
    }

    /**
     * Runs the topic calls on an AsyncTask so they stay off the calling thread. The product-level
     * topic is subscribed every time, even when the channel sets are empty. Unsubscribes are sent
     * before subscribes.
     */
    private void updateGcmSubscription(final NotificationAction notificationAction, final String productId) {

        if (StringUtils.IsNullOrEmpty(notificationAction.getToken())) {
            Log.i("ChannelsSubscription", "Token Empty");
            return;
        }

        AsyncTask<Void, String, Integer> task = new AsyncTask<Void, String, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {

                // Always subscribe product level topic first
                String topic = generateTopicsForSubscription(productId);
                FirebaseMessaging.getInstance().subscribeToTopic(topic);
                Log.i(TAG, "Subscribed Product Topic : " + topic);


                for (String s : notificationAction.getChannelIdsToUnsubscribe()) {
                    String unsubscribeTo = generateTopicsForSubscription(s);
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(unsubscribeTo);
                    // Only unsubscribes are logged; the subscribe loop below runs silently.
                    Log.i(TAG, "Unsubscribed Topic : " + unsubscribeTo);
                }

                for (String s : notificationAction.getChannelIdsToSubscribe()) {
                    String subscribeTo = generateTopicsForSubscription(s);
                    FirebaseMessaging.getInstance().subscribeToTopic(subscribeTo);
                }

                return null;
            }
        };

        task.execute(null, null, null);
    }


    /**
     * Prefixes the channel or product id, e.g. "news" becomes "/topics/news".
     */
    private String generateTopicsForSubscription(String topicName) {
        return "/topics/" + topicName;
    }

    /**
     * Value object for one subscription plan. It is an inner, non-static class, so each instance
     * also holds a reference to its manager. Equality covers all three fields so that
     * distinctUntilChanged can compare plans.
     */
    public class NotificationAction {

        private String token;

        private Set<String> channelIdsToSubscribe;

        private Set<String> channelIdsToUnsubscribe;

        public NotificationAction(String token, Set<String> channelIdsToSubscribe, Set<String> channelIdsToUnsubscribe) {
            this.channelIdsToSubscribe = channelIdsToSubscribe;
            this.channelIdsToUnsubscribe = channelIdsToUnsubscribe;
            this.token = token;
        }

        public String getToken() {
            return token;
        }

        public Set<String> getChannelIdsToSubscribe() {
            return channelIdsToSubscribe;
        }

        public Set<String> getChannelIdsToUnsubscribe() {
            return channelIdsToUnsubscribe;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            NotificationAction that = (NotificationAction) o;

            // Null-safe field-by-field comparison; two null tokens count as equal.
            if (token != null ? !token.equals(that.token) : that.token != null) return false;
            if (channelIdsToSubscribe != null ? !channelIdsToSubscribe.equals(that.channelIdsToSubscribe) : that.channelIdsToSubscribe != null)
                return false;
            return channelIdsToUnsubscribe != null ? channelIdsToUnsubscribe.equals(that.channelIdsToUnsubscribe) : that.channelIdsToUnsubscribe == null;

        }

        @Override
        public int hashCode() {
            // Combines the same three fields as equals with the usual 31 multiplier, so equal
            // plans hash alike.
            int result = token != null ? token.hashCode() : 0;
            result = 31 * result + (channelIdsToSubscribe != null ? channelIdsToSubscribe.hashCode() : 0);
            result = 31 * result + (channelIdsToUnsubscribe != null ? channelIdsToUnsubscribe.hashCode() : 0);
            return result;
        }
    }

}
