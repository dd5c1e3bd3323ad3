package sg.vallavio.config.listeners;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import sg.vallavio.config.GsonJsonMarshaller;
import sg.vallavio.config.NotificationChannel;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

/**
 * The push channels the sync stores for the product and for each station, by their id.
 */
public class NotificationChannelsObservable extends ContentObservable<List<NotificationChannel>> {
    public NotificationChannelsObservable(String authority) {
        super(authority, RadioactiveContentProvider.NOTIFICATION_CHANNELS,
                new GsonJsonMarshaller<List<NotificationChannel>>(new TypeToken<List<NotificationChannel>>() {}.getType()));
    }
}
