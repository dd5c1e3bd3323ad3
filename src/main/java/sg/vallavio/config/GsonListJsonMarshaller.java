/*
 * Abstract base that turns a JSON array into a list of Validatable items through Gson, keeping
 * only non-null valid items on read and refusing any invalid item on write. Subclasses supply the
 * element list type through getType, which drives both directions. The class can also be
 * registered with Gson as a deserializer, so nested lists get the same filtering.
 */
package sg.vallavio.config;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public abstract class GsonListJsonMarshaller<T extends Validatable> extends JsonMarshaller<List<T>> implements JsonDeserializer<List<T>> {
    private Gson gson;

    protected GsonListJsonMarshaller(Gson gson) {
        this.gson = gson;
    }

    protected GsonListJsonMarshaller() {
        this(new Gson());
    }

    /**
     * Malformed JSON or a null Gson result (for example the input "null") yields an empty list
     * instead of an exception, and [valid, null, invalid] comes back as [valid].
     */
    @Override
    public List<T> fromJson(String jsonString) {
        List<T> list = new ArrayList<T>();
        List<T> temp;

        try {
            temp = gson.fromJson(jsonString, getType());
        } catch (JsonSyntaxException jse) {
            return list;
        }

        if (temp == null) {
            return list;
        }

        for (T item : temp) {
            if (item != null && item.isValid()) {
                list.add(item);
            }
        }

        return list;
    }

    @Override
    public String toJson(List<T> invalidList) {
        if (invalidList == null) {
            throw new ConfigParserException("cannot maks json from null list");
        }
        for (T item : invalidList) {
            if (!item.isValid()) {
                throw new ConfigParserException("invalid item");
            }
        }

        return gson.toJson(invalidList, getType());
    }

    @Override
    public List<T> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return fromJson(json.toString());
    }

    /* we need this getType to get the type of list object, eg. List<Song> */
    public abstract Type getType();
}
