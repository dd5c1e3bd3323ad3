/*
 * The constructor validates its arguments, creates the provider store and the read stream for one
 * productId, and wires five update pipelines before returning, so the setters work as soon as
 * construction ends. Each pipeline maps a setter value and the current item to a new item. A
 * subscriber then pushes that item into storedItemSubject and writes it to the provider. Three
 * pipelines drop updates that change nothing, while the play-queue and combined-station pipelines
 * always emit. The update getters return the same streams the constructor subscribed to.
 */
package sg.vallavio.utils;

import android.content.Context;
import android.support.v4.app.LoaderManager;

import java.net.URL;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

import sg.vallavio.LoggingSubscriber;
import sg.vallavio.NonNullFilter;
import sg.vallavio.ObservableOps;
import sg.vallavio.Tuple2;
import sg.vallavio.common.data.PlaybackType;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.common.data.SelectedItemJsonMarshaller;
import sg.vallavio.common.data.SelectedItemObservable;
import sg.vallavio.contentproviders.ContentProviderHelper;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

/**
 * Holds one SelectedItem per productId in a content provider. Each setter pushes a value into a
 * subject, which is paired with the current item: the one this helper stored last, or the one read
 * back from the provider if that came later. The resulting item is stored, and the store makes it
 * show up again on selectedItemObservable.
 */
public class SelectedItemHelper {

    /**
     * Key under which this helper's item is read from and written to the provider's map.
     */
    private String productId;
    private Context context;
    private ContentProviderHelper<SelectedItem> contentProviderHelper;
    /**
     * The provider stream reduced to this product's item, or to a default item when the product
     * has none.
     */
    private Observable<SelectedItem> selectedItemObservable;
    /**
     * Carries each item right after this helper builds it, ahead of the provider write.
     */
    private PublishSubject<SelectedItem> storedItemSubject;
    private PublishSubject<Tuple2<String, URL>> updatePlayingPlayQueueItemAndUrlSubject;
    private PublishSubject<String> updatePlayingStationIdSubject;
    private PublishSubject<String> updateSelectedStationIdSubject;
    private PublishSubject<PlaybackType> updatePlaybackTypeSubject;
    private PublishSubject<String> updatePlayingAndSelectedStationIdSubject;
    private Observable<SelectedItem> updatePlaybackTypeObs;
    private Observable<SelectedItem> updateSelectedStationIdObs;
    private Observable<SelectedItem> updatePlayingStationIdObs;
    private Observable<SelectedItem> updatePlayQueueItemObs;
    private Observable<SelectedItem> updatePlayingAndSelectedStationIdObs;

    /**
     * With no LoaderManager, the provider stream is read through the content resolver alone.
     */
    public SelectedItemHelper(Context context, String productId, String providerAuthority)
    {
        this(context, null, productId, providerAuthority);
    }

    public SelectedItemHelper(Context context, LoaderManager loaderManager, String productId, String providerAuthority)
    {
        // The LoaderManager may be null; the other three arguments may not.
        if (context == null || productId == null || providerAuthority == null)
        {
            throw new IllegalArgumentException("Cannot init with null params");
        }

        // Assigned before the two factory calls below, because both read this context's content
        // resolver.
        this.context = context;
        this.productId = productId;
        this.contentProviderHelper = createSelectedItemContentProvider(providerAuthority);
        this.selectedItemObservable = createSelectedItemObservable(loaderManager, productId, providerAuthority);

        updatePlayingPlayQueueItemAndUrlSubject = PublishSubject.create();
        updatePlayingStationIdSubject = PublishSubject.create();
        updateSelectedStationIdSubject = PublishSubject.create();
        updatePlaybackTypeSubject = PublishSubject.create();
        updatePlayingAndSelectedStationIdSubject = PublishSubject.create();
        storedItemSubject = PublishSubject.create();
        // A store reaches the provider's observer later, so the next update starts from the
        // stored item at once.
        Observable<SelectedItem> currentItemObs = selectedItemObservable.mergeWith(storedItemSubject);

        // The subjects are created above, before these calls, because each pipeline reads its
        // subject field when it is built.
        subscribeToUpdatePlayQueueItemObs(currentItemObs);
        subscribeToUpdatePlayingStationIdObs(currentItemObs);
        subscribeToUpdateSelectedStationIdObs(currentItemObs);
        subscribeToUpdatePlaybackTypeObs(currentItemObs);
        subscribeToUpdatePlayingAndSelectedStationIdObs(currentItemObs);
    }

    /**
     * Emits a copy of the current item with the new playback type, keeping both station ids, the
     * queue item id and the URL. An unchanged type yields null, which the filter drops.
     */
    public void subscribeToUpdatePlaybackTypeObs(Observable<SelectedItem> selectedItemObs)
    {
        updatePlaybackTypeObs = ObservableOps.mergeWithLatest(updatePlaybackTypeSubject, selectedItemObs)
                .map(new Func1<Tuple2<PlaybackType, SelectedItem>, SelectedItem>() {
                    @Override
                    public SelectedItem call(Tuple2<PlaybackType, SelectedItem> input) {
                        PlaybackType type = input.getA();
                        SelectedItem currItem = input.getB();

                        // equals is called on the argument, so setPlaybackType must not be given
                        // null.
                        if (!type.equals(currItem.getPlaybackType()))
                        {
                            return new SelectedItem(currItem.getSelectedStationId(), currItem.getPlayingStationId(), currItem.getPlayingPlayQueueItemId(), currItem.getPlayingPlaylistItemURL(), type);
                        }

                        return null;
                    }

                })
                .filter(new NonNullFilter());

        updatePlaybackTypeObs
                .subscribe(new LoggingSubscriber<SelectedItem>() {
                    @Override
                    public void onNext(SelectedItem item) {
                        // Every pipeline's subscriber takes the same two steps. Pushing here
                        // reaches all five pipelines, not only this one, because they share the
                        // merged current-item stream.
                        storedItemSubject.onNext(item);
                        contentProviderHelper.store(productId, item);
                    }
                });
    }

    /**
     * Changes only the selected station id; the playing station, queue item and playback type stay
     * as they are. An unchanged id emits nothing.
     */
    public void subscribeToUpdateSelectedStationIdObs(Observable<SelectedItem> selectedItemObs)
    {
        updateSelectedStationIdObs = ObservableOps.mergeWithLatest(updateSelectedStationIdSubject, selectedItemObs)
                .map(new Func1<Tuple2<String, SelectedItem>, SelectedItem>() {
                    @Override
                    public SelectedItem call(Tuple2<String, SelectedItem> input) {
                        String stationId = input.getA();
                        SelectedItem currItem = input.getB();

                        if (!stationId.equals(currItem.getSelectedStationId()))
                        {
                            return new SelectedItem(stationId, currItem.getPlayingStationId(), currItem.getPlayingPlayQueueItemId(), currItem.getPlayingPlaylistItemURL(), currItem.getPlaybackType());
                        }

                        return null;
                    }
                })
                .filter(new NonNullFilter());

        updateSelectedStationIdObs
                .subscribe(new LoggingSubscriber<SelectedItem>() {
                    @Override
                    public void onNext(SelectedItem item) {
                        storedItemSubject.onNext(item);
                        contentProviderHelper.store(productId, item);
                    }
                });
    }

    /**
     * A different playing station also forces the playback type to STATION, while the queue item
     * id and URL are kept. The same id emits nothing.
     */
    public void subscribeToUpdatePlayingStationIdObs(Observable<SelectedItem> selectedItemObs)
    {
        updatePlayingStationIdObs = ObservableOps.mergeWithLatest(updatePlayingStationIdSubject, selectedItemObs)
                .map(new Func1<Tuple2<String, SelectedItem>, SelectedItem>() {
                    @Override
                    public SelectedItem call(Tuple2<String, SelectedItem> input) {
                        String stationId = input.getA();
                        SelectedItem currItem = input.getB();

                        if (!stationId.equals(currItem.getPlayingStationId()))
                        {
                            return new SelectedItem(currItem.getSelectedStationId(), stationId, currItem.getPlayingPlayQueueItemId(), currItem.getPlayingPlaylistItemURL(), PlaybackType.STATION);
                        }

                        return null;
                    }
                })
                .filter(new NonNullFilter());

        updatePlayingStationIdObs
                .subscribe(new LoggingSubscriber<SelectedItem>() {
                    @Override
                    public void onNext(SelectedItem item) {
                        storedItemSubject.onNext(item);
                        contentProviderHelper.store(productId, item);
                    }
                });
    }

    /**
     * Never drops an update, since every branch returns an item. An empty id with a null URL is a
     * reset. Any other pair, including an empty id with a URL, becomes PODCAST with those values.
     */
    public void subscribeToUpdatePlayQueueItemObs(Observable<SelectedItem> selectedItemObs)
    {
        updatePlayQueueItemObs = ObservableOps.mergeWithLatest(updatePlayingPlayQueueItemAndUrlSubject, selectedItemObs)
                .map(new Func1<Tuple2<Tuple2<String, URL>, SelectedItem>, SelectedItem>() {
                    @Override
                    public SelectedItem call(Tuple2<Tuple2<String, URL>, SelectedItem> input) {
                        String pqId = input.getA().getA();
                        URL playUrl = input.getA().getB();
                        SelectedItem currItem = input.getB();

                        // isEmpty is called on the id, so the id must be non-null; pass an empty
                        // string with a null URL to reset.
                        if (pqId.isEmpty() && playUrl == null)
                        {
                            // we need a full reset here
                            if (!currItem.getPlayingStationId().isEmpty() && !currItem.getSelectedStationId().isEmpty())
                            {
                                // we have a station to fallback to
                                return new SelectedItem(currItem.getSelectedStationId(), currItem.getPlayingStationId(), "", null, PlaybackType.STATION);
                            }
                            else
                            {
                                // this is a serious error state as we don't have a fall back at all.
                                return new SelectedItem(currItem.getSelectedStationId(), currItem.getPlayingStationId(), "", null, PlaybackType.NOT_INITIALISED);
                            }
                        }
                        else
                        {
                            return new SelectedItem(currItem.getSelectedStationId(), currItem.getPlayingStationId(), pqId, playUrl, PlaybackType.PODCAST);
                        }
                    }
                })
                .filter(new NonNullFilter());

        updatePlayQueueItemObs
                .subscribe(new LoggingSubscriber<SelectedItem>() {
                    @Override
                    public void onNext(SelectedItem item) {
                        storedItemSubject.onNext(item);
                        contentProviderHelper.store(productId, item);
                    }
                });
    }

    /**
     * Sets both station ids to the argument and the type to STATION, keeping the queue item id and
     * URL. With no filter, it stores even when nothing changes.
     */
    public void subscribeToUpdatePlayingAndSelectedStationIdObs(Observable<SelectedItem> selectedItemObs)
    {
        updatePlayingAndSelectedStationIdObs = ObservableOps.mergeWithLatest(updatePlayingAndSelectedStationIdSubject, selectedItemObs)
                .map(new Func1<Tuple2<String, SelectedItem>, SelectedItem>() {
                    @Override
                    public SelectedItem call(Tuple2<String, SelectedItem> input) {
                        String stationId = input.getA();
                        SelectedItem currItem = input.getB();

                        return new SelectedItem(stationId, stationId, currItem.getPlayingPlayQueueItemId(), currItem.getPlayingPlaylistItemURL(), PlaybackType.STATION);
                    }
                });

        updatePlayingAndSelectedStationIdObs
                .subscribe(new LoggingSubscriber<SelectedItem>() {
                    @Override
                    public void onNext(SelectedItem item) {
                        storedItemSubject.onNext(item);
                        contentProviderHelper.store(productId, item);
                    }
                });
    }

    /**
     * These getters return the streams the constructor already subscribed to, so callers can watch
     * the items being built.
     */
    public Observable<SelectedItem> getUpdatePlaybackTypeObs()
    {
        return updatePlaybackTypeObs;
    }

    public Observable<SelectedItem> getUpdateSelectedStationIdObs()
    {
        return updateSelectedStationIdObs;
    }

    public Observable<SelectedItem> getUpdatePlayingStationIdObs()
    {
        return updatePlayingStationIdObs;
    }

    public Observable<SelectedItem> getUpdatePlayQueueItemObs()
    {
        return updatePlayQueueItemObs;
    }

    public Observable<SelectedItem> getUpdatePlayingAndSelectedStationIdObs()
    {
        return updatePlayingAndSelectedStationIdObs;
    }

    /**
     * Store at the authority's selected-item URI, with values converted by
     * SelectedItemJsonMarshaller.
     */
    private ContentProviderHelper<SelectedItem> createSelectedItemContentProvider(String authority)
    {
        return new ContentProviderHelper<SelectedItem>(
                context.getContentResolver(),
                RadioactiveContentProvider.getSelectedItemUri(authority),
                new SelectedItemJsonMarshaller());
    }

    private Observable<SelectedItem> createSelectedItemObservable(LoaderManager loaderManager, String productId, String selectedItemAuthority)
    {
        // Copied into a final local so the anonymous Func1 below can capture it.
        final String finalProductId = productId;

        Observable<Map<String, SelectedItem>> selItemObservable;

        // Without a LoaderManager the stream is built from the content resolver; with one it is
        // built through the loader.
        if (loaderManager == null)
        {
            selItemObservable = new SelectedItemObservable(selectedItemAuthority).create(context.getContentResolver());
        }
        else
        {
            selItemObservable = new SelectedItemObservable(selectedItemAuthority).create(context, loaderManager);
        }

        return selItemObservable.
                map(new Func1<Map<String, SelectedItem>, SelectedItem>() {
                    @Override
                    public SelectedItem call(Map<String, SelectedItem> stringSelectedItemMap) {
                        // A product missing from the map yields a new default SelectedItem, so
                        // this map never returns null and the filter below drops nothing.
                        if (stringSelectedItemMap.get(finalProductId) != null)
                        {
                            return stringSelectedItemMap.get(finalProductId);
                        }
                        else
                        {
                            return new SelectedItem();
                        }
                    }
                })
                .filter(new NonNullFilter());
    }

    /**
     * Each setter only pushes onto its subject; the matching pipeline builds, publishes and stores
     * the resulting item.
     */
    public void setPlayingPlayQueueItemIdAndURL(String playingPlayQueueItemId, URL playingPlaylistItemURL) {
        this.updatePlayingPlayQueueItemAndUrlSubject.onNext(new Tuple2<>(playingPlayQueueItemId, playingPlaylistItemURL));
    }

    public void setPlayingStationId(String playingStationId) {
        this.updatePlayingStationIdSubject.onNext(playingStationId);
    }

    public void setSelectedStationId(String selectedStationId) {
        this.updateSelectedStationIdSubject.onNext(selectedStationId);
    }

    public void setPlaybackType(PlaybackType playbackType)
    {
        this.updatePlaybackTypeSubject.onNext(playbackType);
    }

    public void setPlayingAndSelectedStationId(String selectedStationId)
    {
        // The one argument becomes both the selected and the playing station id.
        this.updatePlayingAndSelectedStationIdSubject.onNext(selectedStationId);
    }

    public Observable<SelectedItem> getSelectedItemObservable()
    {
        // Reads only the provider stream, not items pushed to storedItemSubject, and drops
        // consecutive items that are equal.
        return this.selectedItemObservable.distinctUntilChanged();
    }
}
