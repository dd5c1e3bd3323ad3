package sg.vallavio.config;

import sg.vallavio.audio.PlayQueue;

public class PlayQueueJsonMarshaller extends GsonJsonMarshaller<PlayQueue> {
    public PlayQueueJsonMarshaller() {
        super(PlayQueue.class);
    }
}
