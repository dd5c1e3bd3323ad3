package sg.vallavio.laylio.common.sync;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import sg.vallavio.ExceptionLogger;

/**
 * Reports the sync's failures to Crashlytics.
 */
public class SyncAdapterCrashlyticsLogger implements ExceptionLogger {
    private final Context context;

    public SyncAdapterCrashlyticsLogger(Context context) {
        this.context = context;
    }

    @Override
    public void log(Throwable throwable) {
        if (throwable != null) {
            Log.e("Sync", context.getPackageName() + " sync failed", throwable);
            Crashlytics.logException(throwable);
        }
    }
}
