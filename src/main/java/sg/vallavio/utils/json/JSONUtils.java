/*
 * Converts a Java value into something org.json can hold, applying the same conversion recursively
 * to every element of arrays, maps and collections.
 */
package sg.vallavio.utils.json;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.vallavio.utils.DateUtils;

public abstract class JSONUtils {

	public static Object toJSON(Object o) {
		if (o == null) {
			// Null becomes an empty string, not a JSON null.
			return "";
		}
		try {
			if (o instanceof IJSONifyableObject) {
				return ((IJSONifyableObject) o).toJSON();
			}
			if (o instanceof Boolean) {
				// Booleans become numbers, so true gives 1 and false gives 0.
				return ((Boolean) o).booleanValue() ? 1 : 0;
			}
			if (o instanceof Date) {
				return DateUtils.MakeSQLTime((Date) o);
			}
			if (o.getClass().isArray()) {
				JSONArray arr = new JSONArray();
				// A primitive array such as int[] fails this cast, and the catch below returns it
				// unchanged.
				Object[] items = (Object[]) o;
				for (Object ob : items) {
					arr.put(toJSON(ob));
				}
				return arr;
			}
			if (o instanceof java.util.Map) {
				JSONObject j = new JSONObject();
				for (Object key : ((Map<?, ?>) o).keySet()) {
					// Map keys are turned into strings with toString.
					j.put(key.toString(), toJSON(((Map<?, ?>) o).get(key)));
				}
				return j;
			}
			if (o instanceof java.util.Collection) {
				JSONArray arr = new JSONArray();
				for (Object ob : ((Collection<?>) o)) {
					arr.put(toJSON(ob));
				}
				return arr;
			}
			if (o.getClass().isEnum()) {
				return o.toString();
			}
			return o;
		} catch (Exception ex) {
			// values that cannot be converted are returned unchanged
		}
		return o;
	}

}
