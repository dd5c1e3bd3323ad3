package sg.vallavio.config.listeners;

import android.content.Context;
import android.support.v4.app.LoaderManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

import sg.vallavio.NonNullFilter;
import sg.vallavio.config.GsonListJsonMarshaller;
import sg.vallavio.config.Identifiable;
import sg.vallavio.config.Validatable;

/**
 * A table whose values are the lists of items that belong to each parent (product or station).
 */
public abstract class ContentListObservable<T extends Identifiable & Validatable> extends ContentObservable<List<T>> {

    protected ContentListObservable(String authority, String table, GsonListJsonMarshaller<T> marshaller) {
        super(authority, table, marshaller);
    }

    /**
     * The item with the given id among the parent's items; nothing is emitted while there is none.
     */
    public Observable<T> selectById(String parentId, final String id, Context context, LoaderManager loaderManager) {
        return selectByParentId(parentId, context, loaderManager).map(new Func1<List<T>, T>() {
            @Override
            public T call(List<T> items) {
                for (T item : items) {
                    if (id.equals(item.getId())) {
                        return item;
                    }
                }
                return null;
            }
        }).filter(new NonNullFilter<T>());
    }

    /**
     * The ids of each parent's items.
     */
    public Observable<Map<String, List<String>>> selectAllIds(Context context, LoaderManager loaderManager) {
        return create(context, loaderManager).map(new Func1<Map<String, List<T>>, Map<String, List<String>>>() {
            @Override
            public Map<String, List<String>> call(Map<String, List<T>> content) {
                Map<String, List<String>> ids = new HashMap<>();
                for (Map.Entry<String, List<T>> entry : content.entrySet()) {
                    List<String> itemIds = new ArrayList<>();
                    for (T item : entry.getValue()) {
                        itemIds.add(item.getId());
                    }
                    ids.put(entry.getKey(), itemIds);
                }
                return ids;
            }
        });
    }
}
