package sg.vallavio.config.listeners;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.LoaderManager;

import java.util.HashMap;
import java.util.Map;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Cancellable;
import rx.functions.Func1;

import sg.vallavio.NonNullFilter;
import sg.vallavio.config.JsonMarshaller;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

/**
 * Reads one table of the RadioactiveContentProvider as a map from key to value. Each subscription
 * reads the table at once and again whenever its content changes, until it is unsubscribed.
 */
public abstract class ContentObservable<V> {
    private final Uri uri;
    private final JsonMarshaller<V> marshaller;

    protected ContentObservable(String authority, String table, JsonMarshaller<V> marshaller) {
        this.uri = RadioactiveContentProvider.getContentUri(authority, table);
        this.marshaller = marshaller;
    }

    /**
     * Change notices are delivered through the handler, or on the notifying thread without one.
     */
    public Observable<Map<String, V>> create(final ContentResolver resolver, final Handler handler) {
        return Observable.create(new Action1<Emitter<Map<String, V>>>() {
            @Override
            public void call(final Emitter<Map<String, V>> emitter) {
                final ContentObserver observer = new ContentObserver(handler) {
                    @Override
                    public void onChange(boolean selfChange) {
                        emitter.onNext(read(resolver));
                    }
                };
                resolver.registerContentObserver(uri, true, observer);
                emitter.setCancellation(new Cancellable() {
                    @Override
                    public void cancel() {
                        resolver.unregisterContentObserver(observer);
                    }
                });
                emitter.onNext(read(resolver));
            }
        }, Emitter.BackpressureMode.LATEST);
    }

    public Observable<Map<String, V>> create(ContentResolver resolver) {
        return create(resolver, null);
    }

    /**
     * The screen's subscriptions bound the reading, so the loader manager is not needed.
     */
    public Observable<Map<String, V>> create(Context context, LoaderManager loaderManager) {
        return create(context.getContentResolver());
    }

    /**
     * The value stored under the parent's id; nothing is emitted while there is none.
     */
    public Observable<V> selectByParentId(final String parentId, Context context, LoaderManager loaderManager) {
        return create(context, loaderManager).map(new Func1<Map<String, V>, V>() {
            @Override
            public V call(Map<String, V> content) {
                return content.get(parentId);
            }
        }).filter(new NonNullFilter<V>());
    }

    private Map<String, V> read(ContentResolver resolver) {
        Map<String, V> content = new HashMap<>();
        Cursor cursor = resolver.query(uri, new String[]{RadioactiveContentProvider.KEY, RadioactiveContentProvider.VALUE}, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    content.put(cursor.getString(0), marshaller.fromJson(cursor.getString(1)));
                }
            } finally {
                cursor.close();
            }
        }
        return content;
    }
}
