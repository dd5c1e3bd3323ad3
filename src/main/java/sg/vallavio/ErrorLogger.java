package sg.vallavio;

import android.util.Log;

/**
 * RadioactiveLogger that writes errors to the Android log under the given tag.
 */
public class ErrorLogger implements RadioactiveLogger {
    private final String tag;

    public ErrorLogger(String tag) {
        this.tag = tag;
    }

    @Override
    public void logError(Throwable throwable) {
        Log.e(tag, String.valueOf(throwable), throwable);
    }
}
