package sg.vallavio.laylio.common.subscriber;

import com.crashlytics.android.Crashlytics;

import rx.Subscriber;

/**
 * A subscriber that reports errors to Crashlytics and ignores completion; subclasses handle the
 * values.
 */
public abstract class CrashlyticsLoggingSubscriber<T> extends Subscriber<T> {
    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        Crashlytics.logException(e);
    }
}
