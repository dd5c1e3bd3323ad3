package sg.vallavio;

import android.support.v4.app.Fragment;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Fragment whose subscriptions, made in onResume, are released in onPause.
 */
public abstract class FragmentWithSubscriptions extends Fragment {
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    @Override
    public void onPause() {
        subscriptions.clear();
        super.onPause();
    }
}
