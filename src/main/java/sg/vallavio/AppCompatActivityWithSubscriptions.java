package sg.vallavio;

import android.support.v7.app.AppCompatActivity;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Activity whose subscriptions, made in onResume, are released in onPause.
 */
public abstract class AppCompatActivityWithSubscriptions extends AppCompatActivity {
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public void addSubscriptions(Subscription... subscriptionsToAdd) {
        subscriptions.addAll(subscriptionsToAdd);
    }

    @Override
    protected void onPause() {
        subscriptions.clear();
        super.onPause();
    }
}
