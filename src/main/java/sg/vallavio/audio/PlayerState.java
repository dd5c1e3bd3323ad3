package sg.vallavio.audio;

/**
 * Used to report the state of the audio playback engine.
 */
public enum PlayerState {
    /**
     * Order matters to any code that uses ordinal().
     */
    STOPPED, PLAYING, UNKNOWN, INTERRUPTED, RECONNECTING, CREATED, PAUSED, ERROR, FINISHED, LOADING
}
