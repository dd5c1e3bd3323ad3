package sg.vallavio.config.listeners;

import sg.vallavio.config.EventJsonMarshaller;
import sg.vallavio.config.events.Event;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

public class EventsObservable extends ContentListObservable<Event> {
    public EventsObservable(String authority) {
        super(authority, RadioactiveContentProvider.EVENTS, new EventJsonMarshaller());
    }
}
