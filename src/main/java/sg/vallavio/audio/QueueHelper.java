/*
 * Applies edits to a user's play queue and saves the result. Each edit method asks the given
 * PlayQueue for an updated queue, emits that queue on newPlayQueueSubject and returns either the
 * queue or the new item. The constructor combines that subject with the supplied PlayQueueWithId
 * stream and subscribes once. Edit methods therefore never write themselves; saving happens in
 * that subscription, and only when the edited queue differs from the queue held by the paired
 * PlayQueueWithId.
 */
package sg.vallavio.audio;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

import sg.vallavio.LoggingSubscriber;
import sg.vallavio.ObservableOps;
import sg.vallavio.Tuple2;
import sg.vallavio.adwizz.OblenoConfiguration;
import sg.vallavio.config.PlayQueueJsonMarshaller;
import sg.vallavio.config.playlists.PlaylistItem;
import sg.vallavio.contentproviders.ContentProviderHelper;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

public class QueueHelper implements QueueHelperInterface {

    /**
     * Reads and writes PlayQueue values through the content resolver at the user's play-queue URI,
     * converted to and from JSON by PlayQueueJsonMarshaller.
     */
    private ContentProviderHelper<PlayQueue> playQueueContentProviderHelper;

    /**
     * Carries locally edited queues; every edit method below emits its result here, and it is the
     * only place they are emitted.
     */
    private PublishSubject<PlayQueue> newPlayQueueSubject;
    /**
     * Each pair holds an edited queue (A) and a PlayQueueWithId (B); B's id is the key the edited
     * queue is stored under.
     */
    private Observable<Tuple2<PlayQueue, PlayQueueWithId>> playQueueToStoreObs;

    public QueueHelper(
            Context context,
            String userId,
            Observable<PlayQueueWithId> playQueueWithIdObservable) {
        playQueueContentProviderHelper = new ContentProviderHelper<>(
                                                    context.getContentResolver(),
                                                    RadioactiveContentProvider.getUserPlayQueueUri(userId),
                                                    new PlayQueueJsonMarshaller());

        newPlayQueueSubject = PublishSubject.create();

        playQueueToStoreObs = ObservableOps.mergeWithLatest(newPlayQueueSubject, playQueueWithIdObservable);

        // Called last, so both the subject and the combined stream exist before the subscription
        // starts.
        subscribeToPlayQueueToStoreObs();
    }

    /**
     * Emits and returns the queue produced by PlayQueue.playItemInQueue for the given item id.
     */
    public PlayQueue playItemInQueue(PlayQueue playQueue, String playQueueItemId) {
        PlayQueue updatedPlayQueue = playQueue.playItemInQueue(playQueueItemId);
        newPlayQueueSubject.onNext(updatedPlayQueue);
        return updatedPlayQueue;
    }

    public PlayQueue cueItemAndPlayNow(
            final PlayQueue playQueue,
            String songTitle,
            String songSummary,
            PlaylistItem songReference,
            OblenoConfiguration oblenoConfiguration
    ) {
        // Uses addToQueue rather than addToNextInLine, and returns the whole updated queue instead
        // of the new item.
        PlayQueueItem playQueueItem = new PlayQueueItem(songTitle, songSummary, songReference, oblenoConfiguration);
        PlayQueue updatedPlayQueue = playQueue.addToQueue(playQueueItem);
        newPlayQueueSubject.onNext(updatedPlayQueue);
        return updatedPlayQueue;
    }

    /**
     * Returns the created item, not the queue, so the updated queue leaves this method only
     * through the subject.
     */
    public PlayQueueItem cueItemToNextInLine(
            final PlayQueue playQueue,
            final String songTitle,
            final String songSummary,
            final PlaylistItem songReference,
            final OblenoConfiguration oblenoConfiguration
    ) {
        PlayQueueItem playQueueItem = new PlayQueueItem(songTitle, songSummary, songReference, oblenoConfiguration);
        PlayQueue updatedPlayQueue = playQueue.addToNextInLine(playQueueItem);
        newPlayQueueSubject.onNext(updatedPlayQueue);
        return playQueueItem;
    }

    public PlayQueueItem addToEndOfQueue(
            final PlayQueue playQueue,
            final String songTitle,
            final String songSummary,
            final PlaylistItem songReference,
            final OblenoConfiguration oblenoConfiguration
    ) {
        PlayQueueItem playQueueItem = new PlayQueueItem(songTitle, songSummary, songReference, oblenoConfiguration);
        PlayQueue updatedPlayQueue = playQueue.addToEndOfQueue(playQueueItem);
        newPlayQueueSubject.onNext(updatedPlayQueue);
        return playQueueItem;
    }

    /**
     * Builds one item per PlaylistItem, all sharing the same title, summary and configuration, and
     * appends them in one call; an empty list still emits a queue.
     */
    public PlayQueue addToEndOfQueue(
            final PlayQueue playQueue,
            final String songTitle,
            final String songSummary,
            final List<PlaylistItem> songReferences,
            final OblenoConfiguration oblenoConfiguration
    ) {
        List<PlayQueueItem> playQueueItems = new ArrayList<>();

        for (PlaylistItem song : songReferences) {
            playQueueItems.add(new PlayQueueItem(songTitle, songSummary, song, oblenoConfiguration));
        }

        PlayQueue updatedPlayQueue = playQueue.addToEndOfQueue(playQueueItems);
        newPlayQueueSubject.onNext(updatedPlayQueue);

        return updatedPlayQueue;
    }

    /**
     * Returns nothing; the moved queue goes only to the subject.
     */
    public void moveToPosition(PlayQueue playQueue, PlayQueueItem playQueueItem, int newPosition) {
        newPlayQueueSubject.onNext(playQueue.moveToPosition(newPosition, playQueueItem));
    }

    public void removeFromQueue(PlayQueue playQueue, PlayQueueItem playQueueItem) {
        // Removal is by the item's id, not by the item object.
        newPlayQueueSubject.onNext(playQueue.removeFromQueue(playQueueItem.getId()));
    }

    public void clearQueue(PlayQueue playQueue) {
        newPlayQueueSubject.onNext(playQueue.clearQueue());
    }

    @Override
    public void writeQueueToDB(String userId, PlayQueue playQueue) {
        // Writes unconditionally; the equality check that skips unchanged queues lives only in the
        // subscription below.
        playQueueContentProviderHelper.store(userId, playQueue);
    }

//region Subscribe To PlayQueue Stuff
    private void subscribeToPlayQueueToStoreObs() {
        playQueueToStoreObs.subscribe(new LoggingSubscriber<Tuple2<PlayQueue, PlayQueueWithId>>() {
            @Override
            public void onNext(Tuple2<PlayQueue, PlayQueueWithId> playQueueToStoreWithId) {
                PlayQueue playQueueToStore = playQueueToStoreWithId.getA();
                PlayQueueWithId playQueueWithId = playQueueToStoreWithId.getB();

                // Relies on PlayQueue.equals: an edit that yields a queue equal to B's stored
                // queue causes no write.
                if (! playQueueWithId.getPlayQueue().equals(playQueueToStore)) {
                    writeQueueToDB(playQueueWithId.getId(), playQueueToStore);
                }
            }
        });
    }
//endregion
}
