/*
 * Snapshot of the notification state read from preferences: the messaging token, the channel ids
 * last stored as subscribed, and the user's per-channel choices (true for subscribe, false for
 * unsubscribe). The constructor rejects nulls, so ChannelSubscriptionManager can iterate both
 * collections without checks. equals and hashCode cover all three fields, so two snapshots with
 * the same content compare equal.
 */
package sg.vallavio.laylio.common.notifications;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NotificationPrefs {

    private String token;
    private Set<String> currentlySubscribed;
    private Map<String, Boolean> userPrefs;

    /**
     * Null is rejected, but an empty token is accepted here; callers decide what an empty token
     * means.
     */
    public NotificationPrefs(String token, Set<String> currentlySubscribed, Map<String, Boolean> userPrefs) {

        if (token == null) {
            throw new IllegalArgumentException("Token cannot be null");
        }

        if (currentlySubscribed == null) {
            throw new IllegalArgumentException("Currently Subscribed Set cannot be null");
        }

        if (userPrefs == null) {
            throw new IllegalArgumentException("User Prefs Set cannot be null");
        }

        this.token = token;
        this.currentlySubscribed = currentlySubscribed;
        this.userPrefs = userPrefs;
    }

    /**
     * Starts with no stored subscriptions and no user choices.
     */
    public NotificationPrefs(String token) {
        this(token, new HashSet<String>(), new HashMap<String, Boolean>());
    }

    public String getToken() {
        return token;
    }

    public Set<String> getCurrentlySubscribed() {
        return currentlySubscribed;
    }

    public Map<String, Boolean> getUserPrefs() {
        return userPrefs;
    }

    /**
     * Compares token, stored set and choice map in turn; each comparison is null-tolerant even
     * though the constructor forbids nulls.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NotificationPrefs that = (NotificationPrefs) o;

        if (token != null ? !token.equals(that.token) : that.token != null) return false;
        if (currentlySubscribed != null ? !currentlySubscribed.equals(that.currentlySubscribed) : that.currentlySubscribed != null)
            return false;
        return userPrefs != null ? userPrefs.equals(that.userPrefs) : that.userPrefs == null;

    }

    @Override
    public int hashCode() {
        int result = token != null ? token.hashCode() : 0;
        result = 31 * result + (currentlySubscribed != null ? currentlySubscribed.hashCode() : 0);
        result = 31 * result + (userPrefs != null ? userPrefs.hashCode() : 0);
        return result;
    }
}
