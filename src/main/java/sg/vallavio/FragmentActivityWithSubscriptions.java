package sg.vallavio;

import android.support.v4.app.FragmentActivity;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Activity whose subscriptions, made in onResume, are released in onPause.
 */
public abstract class FragmentActivityWithSubscriptions extends FragmentActivity {
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    @Override
    protected void onPause() {
        subscriptions.clear();
        super.onPause();
    }
}
