package sg.vallavio.config;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import sg.vallavio.config.stations.Station;

public class StationJsonMarshaller extends GsonListJsonMarshaller<Station> {
    public StationJsonMarshaller() {
        super(GsonJsonMarshaller.GSON);
    }

    @Override
    public Type getType() {
        return new TypeToken<List<Station>>() {}.getType();
    }
}
