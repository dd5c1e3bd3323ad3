package sg.vallavio.config;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import sg.vallavio.config.events.Event;

public class EventJsonMarshaller extends GsonListJsonMarshaller<Event> {
    public EventJsonMarshaller() {
        super(GsonJsonMarshaller.GSON);
    }

    @Override
    public Type getType() {
        return new TypeToken<List<Event>>() {}.getType();
    }
}
