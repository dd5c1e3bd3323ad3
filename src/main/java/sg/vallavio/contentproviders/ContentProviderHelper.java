package sg.vallavio.contentproviders;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import sg.vallavio.config.JsonMarshaller;

/**
 * Writes values of one content type to their table of the RadioactiveContentProvider.
 */
public class ContentProviderHelper<T> {
    private final ContentResolver resolver;
    private final Uri uri;
    private final JsonMarshaller<T> marshaller;

    public ContentProviderHelper(ContentResolver resolver, Uri uri, JsonMarshaller<T> marshaller) {
        this.resolver = resolver;
        this.uri = uri;
        this.marshaller = marshaller;
    }

    /**
     * Stores the value under the key, replacing what was stored there; observers of the table
     * are notified.
     */
    public void store(String key, T value) {
        ContentValues values = new ContentValues();
        values.put(RadioactiveContentProvider.KEY, key);
        values.put(RadioactiveContentProvider.VALUE, marshaller.toJson(value));
        resolver.insert(uri, values);
    }
}
