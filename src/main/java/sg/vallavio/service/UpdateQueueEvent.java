/*
 * Event that carries a PlayQueueWithId. Two events are equal when their queues are equal.
 */
package sg.vallavio.service;

import sg.vallavio.audio.PlayQueueWithId;

public class UpdateQueueEvent implements MusicServiceEvent {
    private PlayQueueWithId playQueueWithId;
    public PlayQueueWithId getPlayQueueWithId() {
        return playQueueWithId;
    }

    public UpdateQueueEvent(PlayQueueWithId playQueueWithId) {
        this.playQueueWithId = playQueueWithId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UpdateQueueEvent that = (UpdateQueueEvent) o;

        // Two events whose queues are both null count as equal. The hash of 0 for a null queue
        // keeps hashCode consistent with that.
        return playQueueWithId != null ? playQueueWithId.equals(that.playQueueWithId) : that.playQueueWithId == null;

    }

    @Override
    public int hashCode() {
        return playQueueWithId != null ? playQueueWithId.hashCode() : 0;
    }
}
