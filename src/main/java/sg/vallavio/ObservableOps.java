package sg.vallavio;

import android.content.Context;
import android.view.View;

import java.util.List;
import java.util.Map;

import rx.Emitter;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Cancellable;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.functions.Func5;

import sg.vallavio.adwizz.OblenoConfiguration;
import sg.vallavio.adwizz.OblenoParams;
import sg.vallavio.audio.PlayQueue;
import sg.vallavio.audio.PlayQueueWithId;
import sg.vallavio.common.data.OblenoZones;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.common.data.UserProfile;
import sg.vallavio.config.calltoprayer.PrayerInfo;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;

/**
 * Operators the screens and the service combine their streams with.
 */
public class ObservableOps {

    /**
     * Pairs each value of the source with the latest value of the other stream. Values of the
     * source that come before the other stream's first value are dropped.
     */
    public static <A, B> Observable<Tuple2<A, B>> mergeWithLatest(Observable<A> source, Observable<B> latest) {
        return source.withLatestFrom(latest, new PairUp<A, B>());
    }

    /**
     * Emits the latest value of the data stream on each click, on the main thread; a click before
     * its first value waits for it.
     */
    public static <T> Observable<T> mergeLatestWithClickstream(Observable<?> clicks, Observable<T> latest) {
        return Observable.combineLatest(clicks.map(new Func1<Object, Object>() {
            @Override
            public Object call(Object click) {
                return new Object(); // each click its own mark, so a new value alone emits nothing
            }
        }), latest.observeOn(AndroidSchedulers.mainThread()), new PairUp<Object, T>()).distinctUntilChanged(new Func1<Tuple2<Object, T>, Object>() {
            @Override
            public Object call(Tuple2<Object, T> clickAndValue) {
                return clickAndValue.getA();
            }
        }).map(new Func1<Tuple2<Object, T>, T>() {
            @Override
            public T call(Tuple2<Object, T> clickAndValue) {
                return clickAndValue.getB();
            }
        });
    }

    /**
     * The view's clicks, shared by all subscribers; the click listener is set while any is
     * subscribed.
     */
    public static Observable<View> clicks(final View view) {
        return Observable.create(new Action1<Emitter<View>>() {
            @Override
            public void call(final Emitter<View> emitter) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        emitter.onNext(v);
                    }
                });
                emitter.setCancellation(new Cancellable() {
                    @Override
                    public void cancel() {
                        view.setOnClickListener(null);
                    }
                });
            }
        }, Emitter.BackpressureMode.BUFFER).share();
    }

    /**
     * The play queue stored under the latest id, or an empty queue while none is stored.
     */
    public static Observable<PlayQueueWithId> toPlayQueueWithId(Observable<Map<String, PlayQueue>> playQueues, Observable<String> ids) {
        return Observable.combineLatest(playQueues, ids, new Func2<Map<String, PlayQueue>, String, PlayQueueWithId>() {
            @Override
            public PlayQueueWithId call(Map<String, PlayQueue> queues, String id) {
                PlayQueue queue = queues.get(id);
                return new PlayQueueWithId(id, queue != null ? queue : new PlayQueue());
            }
        });
    }

    /**
     * The first prayer information of the playing station; nothing while it has none.
     */
    public static Observable<PrayerInfo> toSinglePrayerInfoObs(Observable<Map<String, List<PrayerInfo>>> prayerInfos, Observable<SelectedItem> selectedItems) {
        return Observable.combineLatest(prayerInfos, selectedItems, new Func2<Map<String, List<PrayerInfo>>, SelectedItem, PrayerInfo>() {
            @Override
            public PrayerInfo call(Map<String, List<PrayerInfo>> infos, SelectedItem selectedItem) {
                List<PrayerInfo> stationInfos = infos.get(selectedItem.getPlayingStationId());
                return stationInfos == null || stationInfos.isEmpty() ? null : stationInfos.get(0);
            }
        }).filter(new NonNullFilter<PrayerInfo>());
    }

    /**
     * The stations and the selection, with the ad configuration for the playing station and the
     * product's listener. Nothing is emitted while the product has no user profile.
     */
    public static Observable<Tuple2<Tuple2<List<Station>, SelectedItem>, OblenoConfiguration>> toStationsWithObleno(
            Context context, final String productId, Observable<SelectedItem> selectedItems, final String playerId,
            final double latitude, final double longitude, Observable<Product> products, Observable<List<Station>> stationLists,
            Observable<Map<String, UserProfile>> userProfiles, Observable<Map<String, OblenoZones>> oblenoZones, final String gameCode) {
        return Observable.combineLatest(stationLists, selectedItems, products, userProfiles, oblenoZones,
                new Func5<List<Station>, SelectedItem, Product, Map<String, UserProfile>, Map<String, OblenoZones>,
                        Tuple2<Tuple2<List<Station>, SelectedItem>, OblenoConfiguration>>() {
                    @Override
                    public Tuple2<Tuple2<List<Station>, SelectedItem>, OblenoConfiguration> call(List<Station> stations,
                            SelectedItem selectedItem, Product product, Map<String, UserProfile> profiles, Map<String, OblenoZones> zones) {
                        UserProfile profile = profiles.get(productId);
                        if (profile == null) {
                            return null;
                        }
                        String stationId = selectedItem.getPlayingStationId();
                        String[] languages = null;
                        for (Station station : stations) {
                            if (station.getId().equals(stationId)) {
                                languages = station.getLanguages();
                            }
                        }
                        OblenoParams params = new OblenoParams(profile.getId(), stationId, profile.getGender(), profile.getDob(),
                                product.getTags(), languages, true, playerId, latitude, longitude, null, gameCode);
                        return new Tuple2<>(new Tuple2<>(stations, selectedItem), new OblenoConfiguration(zones.get(stationId), params));
                    }
                }).filter(new NonNullFilter<Tuple2<Tuple2<List<Station>, SelectedItem>, OblenoConfiguration>>());
    }
}
