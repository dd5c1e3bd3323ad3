package sg.vallavio.utils.json;

/**
 * An object that gives its own JSON form (a JSONObject, JSONArray or plain value).
 */
public interface IJSONifyableObject {
	Object toJSON();
}
