package sg.vallavio.audio;

/**
 * How a podcast file is fetched: streamed while it plays, or downloaded to keep.
 */
public enum PodcastAction {
    STREAM, DOWNLOAD
}
