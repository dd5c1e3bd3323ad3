package sg.vallavio.config;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;


public class PlayoutHistoryMarshaller extends GsonListJsonMarshaller<PlayoutHistoryItem> {
    public PlayoutHistoryMarshaller() {
        super(GsonJsonMarshaller.GSON);
    }

    @Override
    public Type getType() {
        return new TypeToken<List<PlayoutHistoryItem>>() {}.getType();
    }
}
