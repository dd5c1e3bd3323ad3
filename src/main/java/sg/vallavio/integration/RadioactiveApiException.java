package sg.vallavio.integration;

/**
 * A content API request that failed or gave no answer.
 */
public class RadioactiveApiException extends Exception {
    public RadioactiveApiException(String message) {
        super(message);
    }

    public RadioactiveApiException(Throwable cause) {
        super(cause);
    }
}
