/*
 * Shows the photos of one album as a grid and opens a swipe view of the photo the user taps.
 * onCreate reads the album id and title from the intent, attaches an empty adapter to the grid,
 * and builds an observable that loads that album by parent id and album id. The observable is not
 * subscribed to until onResume. On each emission, onResume turns the album into list items whose
 * ids are photo indices. A tap on an item starts PhotosSwipeActivity with that index, the album id
 * and title, the item count and the next tier number. Every subscription goes through
 * addSubscriptions.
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

import sg.vallavio.config.listeners.PhotoAlbumsObservable;
import sg.vallavio.config.photos.PhotoAlbum;
import sg.vallavio.laylio.common.SpacesItemDecoration;
import sg.vallavio.laylio.common.ripplecolor.SelectedItemRippleColorTargetSubscriber;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.tracking.TrackerFactory;
import sg.vallavio.tracking.AbstractTracker;

public class PhotoAlbumsDetailActivity extends ToolbarActivityWithSubscriptions {

    private RecyclerView gridView;
    private Observable<PhotoAlbum> photoAlbumsObservable;
    private ContentListItemAdapter adapter;
    private TextView title;
    private View categoryLayout;
    private TextView albumIndicator;
    private AbstractTracker tracker;
    private String itemId;
    private String itemTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tracker is created before any view work because both onCreate and onResume report
        // through it.
        tracker = new TrackerFactory().getTracker(this);
        setContentView(R.layout.photoalbum_details_layout);
        initViews();
        // itemId must be read before initObservables runs, because the album query captures its
        // value when the query is built.
        itemId = getIntent().getStringExtra("selected_item");
        itemTitle = getIntent().getStringExtra("selected_photo_album_title");
        // The adapter starts with an empty list and is filled only when the album observable emits
        // in onResume.
        adapter = new ContentListItemAdapter(
                this,
                new ArrayList<ContentListItem>(), R.layout.content_list_item_view,
                R.id.content_list_view_item_text,
                R.id.content_list_view_item_background,
                centerImagesInside());
        // Item spacing and column count both come from integer resources, so they can differ
        // between resource configurations.
        gridView.addItemDecoration(new SpacesItemDecoration(getResources().getInteger(R.integer.photo_grid_list_padding)));
        gridView.setLayoutManager(new GridLayoutManager(this, getResources().getInteger(R.integer.photo_small_content_columns)));
        gridView.setHasFixedSize(true);
        gridView.setAdapter(adapter);
        initObservables();
        // A missing extra defaults to 3, so only an intent that explicitly carries tier 1 records
        // the open-screen event.
        int currentTier = getIntent().getIntExtra("tier_of_a_task", 3);
        if (currentTier == 1) {
            tracker.trackPhotoAlbumOpenScreen();
        }

    }


    private void initObservables() {
        String authority = getResources().getString(R.string.contentprovider_authority);
        String stationId = getIntent().getStringExtra("selected_item_parent_id");
        // observeOn moves delivery to the main thread, so the onNext in onResume can update the
        // adapter directly.
        photoAlbumsObservable = (new PhotoAlbumsObservable(authority))
                .selectById(stationId, itemId, this, getSupportLoaderManager())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private void initViews() {
        gridView = (RecyclerView) findViewById(R.id.photos_grid_view);
        title = (TextView) findViewById(R.id.photoalbum_title);
        albumIndicator = (TextView) findViewById(R.id.category_lbl);
        categoryLayout = findViewById(R.id.category_indicator);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The title view always shows the generic photos label, and the album's own title goes
        // into albumIndicator below.
        title.setText(R.string.photos_label);

        // Sends the selected item and its stations to a subscriber that is given the adapter.
        addSubscriptions(getSelectedItemWithStationObs()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SelectedItemRippleColorTargetSubscriber(adapter)));

        String selectedPhotoalbumTitle = getIntent().getStringExtra("selected_photo_album_title");
        String selectedPhotoalbumId = getIntent().getStringExtra("selected_item");

        // The first and last tracker arguments are passed as an empty string and a single space
        // exactly as written.
        tracker.trackPhotoAlbumDetailView("", selectedPhotoalbumTitle, selectedPhotoalbumId, " ");

        categoryLayout.setVisibility(View.VISIBLE);
        albumIndicator.setText(selectedPhotoalbumTitle);

        addSubscriptions(photoAlbumsObservable
                .subscribe(new CrashlyticsLoggingSubscriber<PhotoAlbum>() {
                    @Override
                    public void onNext(PhotoAlbum photoAlbum) {
                        // Each emission replaces the adapter's whole list, so a reloaded album
                        // never adds duplicate items.
                        adapter.setItems(contentToContentListItem(photoAlbum));
                    }
                }));

        addSubscriptions(adapter.getItemClickObservable().subscribe(new CrashlyticsLoggingSubscriber<ContentListItem>() {
            @Override
            public void onNext(ContentListItem contentListItem) {
                Intent photoDetailIntent = new Intent(PhotoAlbumsDetailActivity.this, PhotosSwipeActivity.class);
                // The item id is parsed back to an int. This relies on contentToContentListItem
                // using decimal indices as ids, so tapping the third photo (id "2") sends
                // selected_position 2.
                photoDetailIntent.putExtra("selected_position", Integer.parseInt(contentListItem.getId()));
                photoDetailIntent.putExtra("selected_item", itemId);
                photoDetailIntent.putExtra("selected_photo_album_title", itemTitle);
                // The count equals the album's photo count, and the swipe screen uses it to choose
                // chevron images.
                photoDetailIntent.putExtra("content_list_size", adapter.getItemCount());

                int currentTier = getTierOfATask();
                // The tier passed on is one more than the current tier, so a screen opened at tier
                // 1 sends tier 2.
                photoDetailIntent.putExtra("tier_of_a_task", currentTier + 1);
                PhotoAlbumsDetailActivity.this.startActivity(photoDetailIntent);
            }
        }));
    }

    /**
     * Builds one item per photo in album order, with the index as a string id, the photo's image,
     * and null as the third argument. An album with no photos gives an empty list and an empty
     * grid.
     */
    public List<ContentListItem> contentToContentListItem(PhotoAlbum photoAlbum) {
        List<ContentListItem> contentListItems = new ArrayList<>();
        int photosSize = photoAlbum.getPhotos().size();
        // the id will be the index of the photo
        for (int i = 0; i < photosSize; i++) {
            ContentListItem cItem = new ContentListItem(String.valueOf(i), photoAlbum.getPhotos().get(i).getImage(), null);
            contentListItems.add(cItem);
        }
        return contentListItems;
    }

    /**
     * Passed as the last constructor argument of the adapter. This screen returns false.
     */
    public boolean centerImagesInside() {
        return false;
    }

    @Override
    public int getBackgroundImageViewId() {
        return R.id.photosdetail_background_img;
    }

    @Override
    public int getTitleTextViewId() {
        return R.id.photoalbum_title;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }


}
