/*
 * Pairs a PlayQueue with a caller-supplied string id so that both can be serialized and compared
 * as one value.
 */
package sg.vallavio.audio;

import java.io.Serializable;

public class PlayQueueWithId implements Serializable {
    private static final long serialVersionUID = 1038315836452067099L;

    private String id;
    private PlayQueue playQueue;

    public PlayQueueWithId(String id, PlayQueue playQueue){
        this.id = id;
        this.playQueue = playQueue;
    }

    public String getId() {
        return id;
    }
    public PlayQueue getPlayQueue() {
        return playQueue;
    }

    /**
     * Equal only when the ids and the queues are equal, and PlayQueue equality covers both its
     * items and its current item id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PlayQueueWithId that = (PlayQueueWithId) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        return !(playQueue != null ? !playQueue.equals(that.playQueue) : that.playQueue != null);

    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (playQueue != null ? playQueue.hashCode() : 0);
        return result;
    }
}
