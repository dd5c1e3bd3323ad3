/*
 * Base screen for grid lists of content of type T; a subclass supplies the data stream, the
 * conversion to list items, the title, the tracking and the detail screen to open. onCreate reads
 * the parent id and name from the intent and builds the grid. onResume tracks the view, shows the
 * optional category label and subscribes to ripple colours, content and clicks. Each content
 * emission replaces the whole list, and each click requests a fresh detail intent carrying the
 * item id, its text and the next tier. Subclasses that return no detail intent get items without
 * ripple, and their clicks do nothing.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import sg.vallavio.laylio.common.SpacesItemDecoration;
import sg.vallavio.laylio.common.ripplecolor.SelectedItemRippleColorTargetSubscriber;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.tracking.TrackerFactory;
import sg.vallavio.tracking.AbstractTracker;

public abstract class ContentActivity <T> extends ToolbarActivityWithSubscriptions {
    private ContentListItemAdapter adapter;
    private TextView title;
    private View categoryLayout;
    private TextView stationIndicator;
    private AbstractTracker tracker;
    /**
     * Both values come from the launching intent and are null when the extra is absent; subclasses
     * reach them through the getters and updateTracker.
     */
    private String parentId;
    private String parentName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tracker = new TrackerFactory().getTracker(this);

        setContentView(R.layout.content_list_layout);
        initViews();

        parentId = getIntent().getStringExtra("selected_item_parent_id");
        parentName = getIntent().getStringExtra("selected_item_parent_name");

        // isRippleEnabled calls getDetailActivityIntent here in onCreate, so subclasses must be
        // able to answer that call before onResume runs.
        adapter = new ContentListItemAdapter(
                this,
                new ArrayList<ContentListItem>(),
                R.layout.content_list_item_view,
                R.id.content_list_view_item_text,
                R.id.content_list_view_item_background,
                centerImagesInside(),
                isRippleEnabled());

        RecyclerView contentList = (RecyclerView) findViewById(R.id.contentlist_items);

        contentList.addItemDecoration(new SpacesItemDecoration(getResources().getInteger(R.integer.grid_list_padding)));

        // The column count goes through an overridable method, so a subclass can use a different
        // grid width than the resource default.
        contentList.setLayoutManager(new GridLayoutManager(this, getLayoutManagerColumnNumber()));

        contentList.setHasFixedSize(true);

        contentList.setAdapter(adapter);

        title.setText(getTitleText());
    }

    private void initViews() {
        title = (TextView) findViewById(R.id.contentlist_title);

        categoryLayout = findViewById(R.id.category_indicator);
        stationIndicator = (TextView)findViewById(R.id.category_lbl);
    }

    @Override
    public void onResume() {
        super.onResume();

        updateTracker(tracker, parentId, parentName);

        String selectedPhotoAlbumTitle = getIntent().getStringExtra("selected_photo_album_title");

        // The category label is shown only when an album title was passed and the subclass opts
        // in; otherwise the layout's own visibility is left alone.
        if(selectedPhotoAlbumTitle != null && setCategoryLayout()) {
            categoryLayout.setVisibility(View.VISIBLE);
            stationIndicator.setText(selectedPhotoAlbumTitle);
        }

        addSubscriptions(
                getSelectedItemWithStationObs().observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                new SelectedItemRippleColorTargetSubscriber(adapter)
                        )
        );

        addSubscriptions(
                getContentObservable().subscribe(new CrashlyticsLoggingSubscriber<List<T>>() {
                    @Override
                    public void onNext(List<T> contentList) {
                        adapter.setItems(contentToContentListItem(contentList));
                    }
                })
        );

        addSubscriptions(adapter.getItemClickObservable().subscribe(
                        new CrashlyticsLoggingSubscriber<ContentListItem>() {
                            @Override
                            public void onNext(ContentListItem item) {
                                // A new intent is requested on each click; a null one means this
                                // screen has no detail level, so the click is ignored.
                                Intent intent = getDetailActivityIntent();
                                if (intent != null) {
                                    intent.putExtra("selected_item", item.getId());
                                    // The item's text travels on as the next screen's album title,
                                    // and the tier extra is the current tier plus one.
                                    intent.putExtra("selected_photo_album_title", item.getText());
                                    intent.putExtra("tier_of_a_task", getTierOfATask() + 1);
                                    startActivity(intent);
                                }
                            }
                        }
                )
        );
    }

    public int getLayoutManagerColumnNumber() {
        return getResources().getInteger(R.integer.content_columns);
    }

    protected abstract void updateTracker(AbstractTracker tracker, String parentId, String parentName);

    public abstract List<ContentListItem> contentToContentListItem(List<T> contentList);

    public abstract Intent getDetailActivityIntent();

    public abstract String getTitleText();

    public abstract Observable<List<T>> getContentObservable();

    public abstract boolean setCategoryLayout();

    public abstract boolean centerImagesInside();

    public String getParentId() {
        return parentId;
    }

    public String getParentName() {
        return parentName;
    }

    /**
     * Ripple is enabled only when a detail intent exists, so items that lead nowhere give no touch
     * feedback.
     */
    private boolean isRippleEnabled() {
        return getDetailActivityIntent() != null;
    }
}
