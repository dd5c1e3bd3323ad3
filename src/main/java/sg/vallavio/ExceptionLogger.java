package sg.vallavio;

/**
 * Receives the errors that subscribers and clients cannot handle themselves.
 */
public interface ExceptionLogger {
    void log(Throwable throwable);
}
