package sg.vallavio.config.listeners;

import sg.vallavio.audio.PlayQueue;
import sg.vallavio.config.PlayQueueJsonMarshaller;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

public class PlayQueueObservable extends ContentObservable<PlayQueue> {
    public PlayQueueObservable(String authority) {
        super(authority, RadioactiveContentProvider.PLAY_QUEUES, new PlayQueueJsonMarshaller());
    }
}
