package sg.vallavio.config;

/**
 * Content that can tell whether it holds everything it needs to be used.
 */
public interface Validatable {
    boolean isValid();
}
