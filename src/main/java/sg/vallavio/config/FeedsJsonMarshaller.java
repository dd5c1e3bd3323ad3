package sg.vallavio.config;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import sg.vallavio.config.news.Feed;

public class FeedsJsonMarshaller extends GsonListJsonMarshaller<Feed> {
    public FeedsJsonMarshaller() {
        super(GsonJsonMarshaller.GSON);
    }

    @Override
    public Type getType() {
        return new TypeToken<List<Feed>>() {}.getType();
    }
}
