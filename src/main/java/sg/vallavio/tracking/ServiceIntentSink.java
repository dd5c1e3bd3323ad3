package sg.vallavio.tracking;

import android.content.Context;
import android.content.Intent;

/**
 * Delivers each Intent by starting the service it names.
 */
public class ServiceIntentSink implements IntentSink {
    private Context context;

    public ServiceIntentSink(Context context) {
        this.context = context;
    }

    @Override
    public void handleIntent(Intent intent) {
        context.startService(intent);
    }
}
