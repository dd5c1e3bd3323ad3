/*
 * Parses "key|value" strings into a map, and converts such a string map into a map of parsed Uris.
 */
package sg.vallavio.utils;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class StringArrayMapperUtils {
    private final static String DELIMITER = "\\|";

    public Map<String, String> convertToHashMap(String[] input)
    {
        Map<String, String> parsedValues = new HashMap<>();

        for (String s : input)
        {
            // An empty entry ends parsing and returns the pairs read so far, ignoring any later
            // entries.
            if (s.isEmpty())
            {
                return parsedValues;
            }

            if (!s.contains("|"))
            {
                throw new IllegalArgumentException("Input must contain | as delimiter");
            }

            // Only the first two fields are used, and a repeated key keeps its last value. "a|b|c"
            // gives a→b. "a|" splits to a single field because trailing empty strings are dropped,
            // so it throws.
            String[] fields = s.split(DELIMITER);
            if (fields.length > 1)
            {
                parsedValues.put(fields[0], fields[1]);
            } else {
                throw new IllegalArgumentException("Unrecognized Format : " + s);
            }
        }

        return parsedValues;
    }

    public Map<Uri,Uri> convertStringMapToUris(Map<String,String> inputMap)
    {
        Map<Uri,Uri> imageToRedirectMap = new HashMap<Uri, Uri>();

        // Keys that parse to equal Uris collapse into one entry, and the later value wins.
        for(Map.Entry<String,String> entry : inputMap.entrySet())
        {
            Uri imageUri = Uri.parse(entry.getKey());
            Uri redirect =  Uri.parse(entry.getValue());

            imageToRedirectMap.put(imageUri, redirect);
        }

        return imageToRedirectMap;
    }
}
