package sg.vallavio;

import android.util.Log;

import rx.Subscriber;

/**
 * Subscriber that only needs onNext: errors are logged, completion is ignored.
 */
public abstract class LoggingSubscriber<T> extends Subscriber<T> {
    @Override
    public void onError(Throwable throwable) {
        Log.e("LoggingSubscriber", String.valueOf(throwable), throwable);
    }

    @Override
    public void onCompleted() {
    }
}
