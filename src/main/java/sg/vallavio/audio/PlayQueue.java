package sg.vallavio.audio;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import sg.vallavio.config.Validatable;
import sg.vallavio.utils.Failure;
import sg.vallavio.utils.Result;
import sg.vallavio.utils.Success;
import sg.vallavio.utils.UnmodifiableList;

/**
 * Part of the audio domain model API.
 * <p/>
 * Defines the playqueue responsible to track the list of items queued for playback and currently playing item.
 * Implements an immutable pattern whereby operations on the queue result in a new Playque object being created.
 */
public class PlayQueue implements Serializable, Validatable {

    private static final long serialVersionUID = 3881208965672885386L;

    private final UnmodifiableList<PlayQueueItem> queueItems;
    private final String currentPlayingItemId;

    /**
     * An empty string, not null, means nothing is playing; the constructor rejects null.
     */
    public PlayQueue() {
        this("", new ArrayList<PlayQueueItem>());
    }

    public PlayQueue(String currentPlayingItemId,
                     Iterable<PlayQueueItem> playQueueItems) {

        if (currentPlayingItemId == null) {
            throw new IllegalArgumentException("Cannot instantiate currentPlayingItemId with null");
        }

        // need to keep a clone of the external queue
        queueItems = new UnmodifiableList<PlayQueueItem>(playQueueItems);
        this.currentPlayingItemId = currentPlayingItemId;
    }

    /**
     * Retrieves the playqueue item with the given item id
     */
    synchronized public Result<PlayQueueItem> getItemById(String itemId) {
        for (PlayQueueItem item : queueItems) {
            if (item.getId().equals(itemId)) {
                return new Success<PlayQueueItem>(item);
            }
        }
        return new Failure<PlayQueueItem>();
    }

    /**
     * Retrieves returns the queue item after the one with the specified id.
     * If there is no item after it will fail and return a Failure
     */
    synchronized public Result<PlayQueueItem> getNextItem(String itemId) {

        if (getItemById(itemId).isSuccessful()) {
            int currectItemIndex = queueItems.indexOf(getItemById(itemId).get());

            if (currectItemIndex + 1 < queueItems.size()) {
                return new Success<PlayQueueItem>(queueItems.get(currectItemIndex + 1));
            }
        }

        return new Failure<PlayQueueItem>();
    }

    /**
     * Fetches item before the specified one.
     * <p/>
     * if the specified itemId corresponds to an existing Item in the queue it will attempt to retrieve
     * the one before it.
     * If it there are no items before it or if an item corresponding to itemId does not exist
     * in the queue it a Failure should be returned
     */
    synchronized public Result<PlayQueueItem> getPreviousItem(String itemId) {
        if (getItemById(itemId).isSuccessful()) {
            int currentItemIndex = queueItems.indexOf(getItemById(itemId).get());

            // The upper bound check is always true once the index is found; the real guard is
            // index 0 having no predecessor.
            if (currentItemIndex - 1 >= 0
                    && currentItemIndex - 1 < queueItems.size()) {

                return new Success<PlayQueueItem>(queueItems.get(currentItemIndex - 1));
            }
        }

        return new Failure<PlayQueueItem>();
    }

    /**
     * Starts playing the item corresponding to itemId in the queue.
     * This action does not affect the queue itself but changes the currently playing item.
     */
    synchronized public PlayQueue playItemInQueue(String itemId) {
        // An unknown id keeps the current item but still returns a new instance.
        if (getItemById(itemId).isSuccessful()) {
            return new PlayQueue(itemId, queueItems);
        } else {
            return new PlayQueue(currentPlayingItemId, queueItems);
        }
    }

    /**
     * Adds the item right after the currently playing one, or to the end of the list if nothing follows it.
     * <p/>
     * This operation also sets the newly added item as the currently playing item.
     */
    synchronized public PlayQueue addToQueue(PlayQueueItem item) {

        ArrayList<PlayQueueItem> modifiableQueueItems = queueItems.toMutable();

        // With nothing playing or an unknown current id, getNextItem fails and the item is
        // appended.
        if (getNextItem(currentPlayingItemId).isSuccessful()) {
            modifiableQueueItems.add(queueItems.indexOf(getItemById(currentPlayingItemId).get())+1, item);
        } else {
            modifiableQueueItems.add(item);
        }

        return new PlayQueue(item.getId(), modifiableQueueItems);
    }

    /**
     * Adds the item to the next one after the currently playing one.
     * If the queue is empty or nothing is playing the item is added to the end; the currently playing item is kept.
     */
    synchronized public PlayQueue addToNextInLine(PlayQueueItem item) {

        // need to keep a clone of the external queue
        ArrayList<PlayQueueItem> modifiableQueueItems = queueItems.toMutable();

        if (modifiableQueueItems.isEmpty()) {
            modifiableQueueItems.add(item);
        } else {

            if (currentPlayingItemId == null || currentPlayingItemId.isEmpty()) {
                modifiableQueueItems.add(item);
            } else {

                // If currentPlayingItemId is not in the queue, get() on the Failure is reached
                // here.
                modifiableQueueItems.add(queueItems.indexOf(getItemById(currentPlayingItemId).get()) + 1, item);
            }

        }

        return new PlayQueue(currentPlayingItemId, modifiableQueueItems);
    }

    /**
     * Adds the item to the end of the queue and DOES NOT cause the addes item to become the current item
     */
    synchronized public PlayQueue addToEndOfQueue(PlayQueueItem item) {

        // need to keep a clone of the external queue
        ArrayList<PlayQueueItem> modifiableQueueItems = queueItems.toMutable();

        modifiableQueueItems.add(item);
        return new PlayQueue(currentPlayingItemId, modifiableQueueItems);
    }

    /**
     * Adds the list of items to the end of the play queue and DOES NOT cause the addes item to become the current item
     */
    synchronized public PlayQueue addToEndOfQueue(List<PlayQueueItem> items) {

        // need to keep a clone of the external queue
        ArrayList<PlayQueueItem> modifiableQueueItems = queueItems.toMutable();

        for (PlayQueueItem playQueueItem : items) {
            modifiableQueueItems.add(playQueueItem);
        }

        return new PlayQueue(currentPlayingItemId, modifiableQueueItems);
    }

    /**
     * Removes the item with the specified id from the queueu.
     * An item with a matching id is retrieved if exists in the queue.
     * If not, no operation is performed.
     */
    synchronized public PlayQueue removeFromQueue(String itemId) {
        // need to keep a clone of the external queue
        ArrayList<PlayQueueItem> modifiableQueueItems = queueItems.toMutable();

        String currentPlayingItemId = this.currentPlayingItemId;

        if (getItemById(itemId).isSuccessful()) {
            // Removing the playing item advances to its successor; if it was last or alone,
            // nothing plays.
            if (itemId.equals(this.currentPlayingItemId)) {
                if (modifiableQueueItems.size() > 1) {
                    if (getNextItem(itemId).isSuccessful()) {
                        currentPlayingItemId = getNextItem(itemId).get().getId();
                    } else {
                        currentPlayingItemId = "";
                    }
                } else {
                    currentPlayingItemId = "";
                }
            }

            // Uses an index, not the object, so only the first item with this id is removed.
            modifiableQueueItems.remove(queueItems.indexOf(getItemById(itemId).get()));
        }


        return new PlayQueue(currentPlayingItemId, modifiableQueueItems);
    }


    /**
     * Returns an empty queue with no currently playing item.
     */
    synchronized public PlayQueue clearQueue() {
        return new PlayQueue();
    }

    /**
     * Moves the playQueueItem to the given index in the queue.
     * The currently playing item id is kept.
     */
    synchronized public PlayQueue moveToPosition(int idx, PlayQueueItem item) {
        // need to keep a clone of the external queue
        ArrayList<PlayQueueItem> modifiableQueueItems = queueItems.toMutable();

        // An item not in the queue gives index -1 and remove throws. idx refers to positions after
        // the removal.
        modifiableQueueItems.remove(queueItems.indexOf(item));
        modifiableQueueItems.add(idx, item);

        return new PlayQueue(currentPlayingItemId, modifiableQueueItems);
    }

    /**
     * Retrieves the id of the currently playing item
     */
    synchronized public String getCurrentPlayingItemId() {
        return currentPlayingItemId;
    }

    /**
     * Gets the playqueue item currently playing.
     */
    public Result<PlayQueueItem> getCurrentPlayingPlayQueueItem() {

        return getItemById(getCurrentPlayingItemId());
    }


    /**
     * Returns the item in the given position
     */
    public PlayQueueItem get(int position) {
        return queueItems.get(position);
    }

    /**
     * Returns the size of the PlayQueue
     */
    public int size() {
        return queueItems.size();
    }

    public UnmodifiableList<PlayQueueItem> getQueueItems() {
        return queueItems;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PlayQueue playQueue = (PlayQueue) o;

        if (queueItems != null ? !queueItems.equals(playQueue.queueItems) : playQueue.queueItems != null)
            return false;
        return !(currentPlayingItemId != null ? !currentPlayingItemId.equals(playQueue.currentPlayingItemId) : playQueue.currentPlayingItemId != null);

    }

    @Override
    public int hashCode() {
        int result = queueItems != null ? queueItems.hashCode() : 0;
        result = 31 * result + (currentPlayingItemId != null ? currentPlayingItemId.hashCode() : 0);
        return result;
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
