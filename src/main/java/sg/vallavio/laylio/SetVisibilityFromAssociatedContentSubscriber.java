package sg.vallavio.laylio;

import android.view.View;

import java.util.List;
import java.util.Map;

import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;

/**
 * Shows a shortcut only while the playing station has content of its kind, given as a map from
 * station id to content ids.
 */
public class SetVisibilityFromAssociatedContentSubscriber extends CrashlyticsLoggingSubscriber<Map<String, List<String>>> {
    private final View view;

    public SetVisibilityFromAssociatedContentSubscriber(View view) {
        this.view = view;
    }

    @Override
    public void onNext(Map<String, List<String>> contentIdsByStation) {
        boolean hasContent = false;
        for (List<String> ids : contentIdsByStation.values()) {
            hasContent |= !ids.isEmpty();
        }
        view.setVisibility(hasContent ? View.VISIBLE : View.GONE);
    }
}
