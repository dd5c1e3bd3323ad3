package sg.vallavio.config;

/**
 * Thrown when content cannot be read from or written to JSON.
 */
public class ConfigParserException extends RuntimeException {
    public ConfigParserException(String message) {
        super(message);
    }

    public ConfigParserException(Throwable cause) {
        super(cause);
    }
}
