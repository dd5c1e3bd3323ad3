package sg.vallavio.audio;

/**
 * Stores a play queue under its id, so the service can save the queue it advances.
 */
public interface QueueHelperInterface {

    void writeQueueToDB(String userId, PlayQueue playQueue);
}
