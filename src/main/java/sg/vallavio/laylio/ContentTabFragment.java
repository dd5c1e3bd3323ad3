package sg.vallavio.laylio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;

import sg.vallavio.FragmentWithSubscriptions;
import sg.vallavio.laylio.common.SpacesItemDecoration;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;

/**
 * A grid of the items of one category tab; a tap opens the item's detail screen.
 */
public abstract class ContentTabFragment<T> extends FragmentWithSubscriptions {
    private String parentId;
    private List<String> categoryItemIds;
    private ContentListItemAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentId = getArguments().getString("selected_item_parent_id");
        categoryItemIds = getArguments().getStringArrayList("category_item_ids");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_tab_fragment_layout, container, false);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.contentlist_items);
        adapter = new ContentListItemAdapter(getActivity(), new ArrayList<ContentListItem>(),
                R.layout.content_list_item_view, R.id.content_list_view_item_text,
                R.id.content_list_view_item_background, getArguments().getBoolean("center_content_inside"));
        list.addItemDecoration(new SpacesItemDecoration(getResources().getInteger(R.integer.grid_list_padding)));
        list.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.content_columns)));
        list.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        addSubscription(getContentObservable().subscribe(new CrashlyticsLoggingSubscriber<Map<String, List<T>>>() {
            @Override
            public void onNext(Map<String, List<T>> content) {
                List<ContentListItem> items = new ArrayList<>();
                if (content.containsKey(parentId)) {
                    for (T item : filterContent(content.get(parentId))) {
                        items.add(toContentListItem(item));
                    }
                }
                adapter.setItems(items);
            }
        }));
        addSubscription(adapter.getItemClickObservable().subscribe(new CrashlyticsLoggingSubscriber<ContentListItem>() {
            @Override
            public void onNext(ContentListItem item) {
                updateTracker(item.getText(), item.getId());
                Intent intent = getDetailIntent();
                intent.putExtra("selected_item", item.getId());
                intent.putExtra("selected_item_parent_id", parentId);
                startActivity(intent);
            }
        }));
    }

    protected List<String> getItemIdsForSelectedCategory() {
        return categoryItemIds;
    }

    protected abstract Intent getDetailIntent();

    protected abstract void updateTracker(String title, String id);

    protected abstract Observable<Map<String, List<T>>> getContentObservable();

    protected abstract ContentListItem toContentListItem(T item);

    protected abstract List<T> filterContent(List<T> items);
}
