package sg.vallavio.config;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

import rx.functions.Func1;

/**
 * Reads and writes one content type with Gson. GSON knows the date, time and Uri types the
 * content models hold.
 */
public class GsonJsonMarshaller<T> extends JsonMarshaller<T> {
    public static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(LocalDateTime.class, new LocalDateTimeDeserializer())
            .registerTypeAdapter(LocalDate.class, new TextAdapter<>(LocalDate::parse))
            .registerTypeAdapter(LocalTime.class, new TextAdapter<>(LocalTime::parse))
            .registerTypeHierarchyAdapter(Uri.class, new TextAdapter<>(Uri::parse))
            .create();

    private final Type type;

    public GsonJsonMarshaller(Type type) {
        this.type = type;
    }

    @Override
    public T fromJson(String jsonString) {
        try {
            return GSON.fromJson(jsonString, type);
        } catch (JsonParseException e) {
            throw new ConfigParserException(e);
        }
    }

    @Override
    public String toJson(T object) {
        return GSON.toJson(object, type);
    }

    /**
     * Writes a value as its toString() text and reads it back with the given parser.
     */
    public static class TextAdapter<V> implements JsonSerializer<V>, JsonDeserializer<V> {
        private final Func1<String, V> parser;

        public TextAdapter(Func1<String, V> parser) {
            this.parser = parser;
        }

        @Override
        public JsonElement serialize(V src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.toString());
        }

        @Override
        public V deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            try {
                return parser.call(json.getAsString());
            } catch (IllegalArgumentException e) {
                throw new JsonParseException(e);
            }
        }
    }
}
