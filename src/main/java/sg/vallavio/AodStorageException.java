package sg.vallavio;

/**
 * Thrown when a downloaded podcast's stored AOD metadata can't be read.
 */
public class AodStorageException extends Exception {

    public AodStorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
