package sg.vallavio.config;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import sg.vallavio.config.calltoprayer.PrayerInfo;

public class PrayerInfoJsonMarshaller extends GsonListJsonMarshaller<PrayerInfo> {
    public PrayerInfoJsonMarshaller() {
        super(GsonJsonMarshaller.GSON);
    }

    @Override
    public Type getType() {
        return new TypeToken<List<PrayerInfo>>() {}.getType();
    }
}
