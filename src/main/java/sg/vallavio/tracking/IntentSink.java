package sg.vallavio.tracking;

import android.content.Intent;

/**
 * Takes the Intents the tracking clients build.
 */
public interface IntentSink {
    void handleIntent(Intent intent);
}
