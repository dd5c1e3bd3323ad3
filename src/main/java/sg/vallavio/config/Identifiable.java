package sg.vallavio.config;

/**
 * Content with a unique id.
 */
public interface Identifiable {
    String getId();
}
