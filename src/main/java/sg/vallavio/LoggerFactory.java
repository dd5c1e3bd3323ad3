package sg.vallavio;

/**
 * Creates the RadioactiveLogger a tracker reports through.
 */
public interface LoggerFactory {
    RadioactiveLogger create();
}
