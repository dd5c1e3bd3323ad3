package sg.vallavio.config;

/**
 * Converts one type to and from its JSON text.
 */
public abstract class JsonMarshaller<T> {
    public abstract T fromJson(String jsonString);

    public abstract String toJson(T object);
}
