package sg.vallavio.laylio.common;

import com.crashlytics.android.Crashlytics;

import sg.vallavio.RadioactiveLogger;

/**
 * Reports the trackers' errors to Crashlytics.
 */
public class LaylioLogger implements RadioactiveLogger {

    @Override
    public void logError(Throwable throwable) {
        Crashlytics.logException(throwable);
    }
}
