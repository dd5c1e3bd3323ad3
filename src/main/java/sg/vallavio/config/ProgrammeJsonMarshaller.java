package sg.vallavio.config;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import sg.vallavio.config.programmes.Programme;

public class ProgrammeJsonMarshaller extends GsonListJsonMarshaller<Programme> {
    public ProgrammeJsonMarshaller() {
        super(GsonJsonMarshaller.GSON);
    }

    @Override
    public Type getType() {
        return new TypeToken<List<Programme>>() {}.getType();
    }
}
