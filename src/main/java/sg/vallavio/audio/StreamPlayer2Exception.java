package sg.vallavio.audio;

/**
 * Thrown when the audio engine behind a player can't be set up.
 */
public class StreamPlayer2Exception extends Exception {

    public StreamPlayer2Exception(String message) {
        super(message);
    }
}
