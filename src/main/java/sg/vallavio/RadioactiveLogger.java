package sg.vallavio;

/**
 * Error reporting back end used by the trackers.
 */
public interface RadioactiveLogger {
    void logError(Throwable throwable);
}
