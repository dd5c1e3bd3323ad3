package sg.vallavio.config;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import sg.vallavio.config.djs.DJ;

public class DJsJsonMarshaller extends GsonListJsonMarshaller<DJ> {
    public DJsJsonMarshaller() {
        super(GsonJsonMarshaller.GSON);
    }

    @Override
    public Type getType() {
        return new TypeToken<List<DJ>>() {}.getType();
    }
}
