package sg.vallavio.config;

import java.util.List;

/**
 * A push notification channel (topic) that a user can subscribe to; equal by id.
 */
public class NotificationChannel implements Identifiable, Validatable {
    private String id;
    private List<String> tags;

    @Override
    public String getId() {
        return id;
    }

    public List<String> getTags() {
        return tags;
    }

    @Override
    public boolean isValid() {
        return id != null && !id.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NotificationChannel && id != null && id.equals(((NotificationChannel) o).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
