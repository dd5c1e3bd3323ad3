/*
 * Full-screen pager that steps through the photos of one album. onCreate builds the views and
 * observables: one loads every album and keeps only the album whose id matches selected_item, and
 * two turn the previous and next buttons into click streams. onResume subscribes to them. It fills
 * the pager from the first matching album and jumps to the requested position. It moves one page
 * per button press within bounds, colours the title bar from the product or selected station, and
 * installs a page listener that tracks direction and index and updates the chevrons.
 * ImagePagerAdapter holds the photo list and creates one image view per page.
 */
package sg.vallavio.laylio;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;

import sg.vallavio.NonNullFilter;
import sg.vallavio.ObservableOps;
import sg.vallavio.Tuple2;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.config.Colour;
import sg.vallavio.config.listeners.PhotoAlbumsObservable;
import sg.vallavio.config.photos.Photo;
import sg.vallavio.config.photos.PhotoAlbum;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.tracking.TrackerFactory;
import sg.vallavio.tracking.AbstractTracker;

public class PhotosSwipeActivity extends ToolbarActivityWithSubscriptions {

    private Observable<View> previousPhotoBtnClickObservable;
    private Observable<View> nextPhotoBtnClickObservable;
    private Observable<PhotoAlbum> photoAlbumsObservable;
    private TextView title;
    private ImagePagerAdapter imagePagerAdapter;
    /**
     * Read from the intent on every resume. It also seeds the page listener's last position.
     */
    private int selectedPosition;
    private ViewPager viewPager;
    private ImageButton previousPhotoBtn;
    private ImageButton nextPhotoBtn;
    private AbstractTracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = new TrackerFactory().getTracker(this);
        setContentView(R.layout.photos_swipe_layout);
        initViews();
        initObservables();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.photos_view_pager);
        title = (TextView) findViewById(R.id.photoalbum_title);
        // The adapter starts empty with the album title from the intent, and it creates its page
        // views with the application context.
        imagePagerAdapter = new ImagePagerAdapter(getApplicationContext(), new ArrayList<Photo>(), getIntent().getStringExtra("selected_photo_album_title"));
        viewPager.setAdapter(imagePagerAdapter);
        previousPhotoBtn = (ImageButton) findViewById(R.id.previous_photo_btn);
        nextPhotoBtn = (ImageButton) findViewById(R.id.next_photo_btn);

    }

    private void initObservables() {
        String authority = getResources().getString(R.string.contentprovider_authority);
        final String itemId = getIntent().getStringExtra("selected_item");
        photoAlbumsObservable = (new PhotoAlbumsObservable(authority))
                .create(PhotosSwipeActivity.this, getSupportLoaderManager())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Map<String, List<PhotoAlbum>>, PhotoAlbum>() {
                    @Override
                    public PhotoAlbum call(Map<String, List<PhotoAlbum>> contents) {
                        // Scans every owner's list in map order and returns the first album with a
                        // matching id. If none matches it returns null, and the NonNullFilter
                        // below drops that case, so subscribers only ever receive an album.
                        for (List<PhotoAlbum> photoAlbumList : contents.values()) {
                            for (PhotoAlbum photoAlbum : photoAlbumList) {
                                if (photoAlbum.getId().equals(itemId)) {
                                    return photoAlbum;
                                }
                            }
                        }
                        return null;
                    }
                })
                .filter(new NonNullFilter());

        previousPhotoBtnClickObservable = ObservableOps.clicks(previousPhotoBtn);
        nextPhotoBtnClickObservable = ObservableOps.clicks(nextPhotoBtn);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both extras default to 0 when absent. contentListSize comes from the intent, not from
        // the adapter, and drives the chevron images.
        selectedPosition = getIntent().getIntExtra("selected_position", 0);
        final int contentListSize = getIntent().getIntExtra("content_list_size", 0);

        addSubscriptions(photoAlbumsObservable
                .first()
                .subscribe(new CrashlyticsLoggingSubscriber<PhotoAlbum>() {
                    @Override
                    public void onNext(PhotoAlbum photoAlbum) {
                        title.setText(getResources().getString(R.string.photos_label));

                        imagePagerAdapter.setPhotos(photoAlbum.getPhotos());
                        // The page is set after the photos are supplied, so the target page exists
                        // in the adapter.
                        viewPager.setCurrentItem(selectedPosition);
                        // getPhoto indexes the list directly, so selected_position must be below
                        // the album's photo count.
                        tracker.trackPhotoView("", imagePagerAdapter.albumTitle, imagePagerAdapter.getPhoto(selectedPosition).getTitle(), " ", " ");
                        setChevronButtonsImageResouce(selectedPosition, contentListSize);
                    }
                }));

        addSubscriptions(previousPhotoBtnClickObservable.subscribe(
                new CrashlyticsLoggingSubscriber<View>() {
                    @Override
                    public void onNext(View v) {
                        // already at the first photo
                        if (getItem(-1) < 0) {
                            return;
                        }
                        tracker.trackPhotoView("", imagePagerAdapter.albumTitle, imagePagerAdapter.getPhoto(getItem(-1)).getTitle(), " ", " ");
                        // Changing the page this way also fires onPageSelected in the page
                        // listener, which runs its own tracking and chevron update.
                        viewPager.setCurrentItem(getItem(-1), true);
                        setChevronButtonsImageResouce(viewPager.getCurrentItem(), contentListSize);
                    }
                }));

        addSubscriptions(nextPhotoBtnClickObservable.subscribe(
                new CrashlyticsLoggingSubscriber<View>() {
                    @Override
                    public void onNext(View v) {
                        // already at the last photo
                        if (getItem(1) >= imagePagerAdapter.getCount()) {
                            return;
                        }
                        tracker.trackPhotoView("", imagePagerAdapter.albumTitle, imagePagerAdapter.getPhoto(getItem(1)).getTitle(), " ", " ");
                        viewPager.setCurrentItem(getItem(+1), true);
                        setChevronButtonsImageResouce(viewPager.getCurrentItem(), contentListSize);
                    }
                }));


        // combineLatest emits once both sources have emitted, and again whenever either one does,
        // so the title colour follows later product or station changes.
        addSubscriptions(Observable.combineLatest(
                getProductObservable(),
                getSelectedItemWithStationObs(),
                new Func2<Product, Tuple2<SelectedItem, List<Station>>, Tuple2<Product, Tuple2<SelectedItem, List<Station>>>>() {
                    @Override
                    public Tuple2<Product, Tuple2<SelectedItem, List<Station>>> call(Product product, Tuple2<SelectedItem, List<Station>> selectedItemTupel) {
                        return new Tuple2<Product, Tuple2<SelectedItem, List<Station>>>(product, selectedItemTupel);
                    }
                }
        )
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Product, Tuple2<SelectedItem, List<Station>>>>() {
                    @Override
                    public void onNext(Tuple2<Product, Tuple2<SelectedItem, List<Station>>> productTupel) {
                        Product product = productTupel.getA();
                        SelectedItem selectedItem = productTupel.getB().getA();
                        String selectedStationId = selectedItem.getPlayingStationId();

                        List<Station> stations = productTupel.getB().getB();
                        // An empty playing station id selects the product's primary colour.
                        // Otherwise the matching station's colour is used, and if no station id
                        // matches, the background is left as it was.
                        if (selectedStationId.isEmpty()) {
                            Colour colour = product.getColours().getPrimary();
                            // Alpha comes from an integer resource, and the red, green and blue
                            // values come from the chosen colour.
                            title.setBackgroundColor(Color.argb(
                                    getResources().getInteger(R.integer.titlebar_opacity),
                                    colour.getR(),
                                    colour.getG(),
                                    colour.getB()
                            ));
                        } else {
                            for (Station station : stations) {
                                if (station.getId().equals(selectedStationId)) {
                                    Colour colour = station.getColours().getPrimary();
                                    title.setBackgroundColor(Color.argb(
                                            getResources().getInteger(R.integer.titlebar_opacity),
                                            colour.getR(),
                                            colour.getG(),
                                            colour.getB()
                                    ));
                                }
                            }
                        }
                    }
                }));

        // Replaces the listener of an earlier resume, so each page change is tracked once.
        setChevronButtonsImageResourceOnPageChanged(contentListSize);
    }

    private void setChevronButtonsImageResourceOnPageChanged(final int contentListSize) {
        // This removes every listener on the pager, not only one added by this class.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Starts from the position requested in this resume, so the first swipe's direction is
            // compared against the starting page.
            private int lastPosition = selectedPosition;

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // A lower new position is tracked as previous and a higher one as next. An equal
                // position tracks neither, but the index is still tracked.
                if (lastPosition > position) {
                    tracker.trackPreviousPhotoView(imagePagerAdapter.getAlbumTitle(), imagePagerAdapter.getPhoto(position).getTitle());
                } else if (lastPosition < position) {
                    tracker.trackNextPhotoView(imagePagerAdapter.getAlbumTitle(), imagePagerAdapter.getPhoto(position).getTitle());
                }
                tracker.trackIndexOfPhotoView(imagePagerAdapter.albumTitle, imagePagerAdapter.getPhoto(position).getTitle(), viewPager.getCurrentItem());
                setChevronButtonsImageResouce(position, contentListSize);
                // Updated last, so the next change is compared against the page just selected.
                lastPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Each branch sets only the buttons it names, and a button not set keeps its last image. With
     * size 5: position 0 tints only the left chevron, position 4 tints only the right, and
     * position 2 resets both to plain. With size 1, position 0 takes only the first branch.
     */
    private void setChevronButtonsImageResouce(int position, int contentListSize) {
        if (position == 0) {
            previousPhotoBtn.setImageResource(R.drawable.common__btn_chevron_left_tint);

        } else if (position == contentListSize - 1) {
            nextPhotoBtn.setImageResource(R.drawable.common__btn_chevron_right_tint);
        } else {
            previousPhotoBtn.setImageResource(R.drawable.common__btn_chevron_left);
            nextPhotoBtn.setImageResource(R.drawable.common__btn_chevron_right);
        }
    }

    /**
     * Offset from the pager's current page. With page 3 and i = -1 it returns 2. The result can
     * fall outside the adapter's range, so callers check it first.
     */
    private int getItem(int i) {
        return viewPager.getCurrentItem() + i;
    }

    /**
     * Pages are backed by a list that setPhotos replaces as a whole. The synchronized methods
     * share the adapter's lock.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private Context context;
        private List<Photo> photos;
        /**
         * Read directly by the enclosing activity as well as through getAlbumTitle.
         */
        private String albumTitle;

        public ImagePagerAdapter(Context context, List<Photo> photos, String albumTitle) {
            this.context = context;
            this.photos = photos;
            this.albumTitle = albumTitle;
        }

        public synchronized void setPhotos(List<Photo> photos) {
            this.photos = photos;
            // notifyDataSetChanged makes the pager rebuild its pages for the new list.
            notifyDataSetChanged();
        }

        public String getAlbumTitle() {
            return albumTitle;
        }

        public synchronized Photo getPhoto(int position) {
            // There is no bounds check, so positions outside 0 to size minus 1 throw from
            // List.get.
            return photos.get(position);
        }

        @Override
        public synchronized int getCount() {
            return photos.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(context);
            // Picasso loads the image into the new view asynchronously, and the page may appear
            // blank until the load finishes.
            Picasso.get().load(String.valueOf(getPhoto(position).getImage())).into(imageView);
            container.addView(imageView, 0);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem returned for this page.
            container.removeView((ImageView) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so identity comparison is
            // enough.
            return view == object;
        }

    }

    @Override
    public int getBackgroundImageViewId() {
        return -1;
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
