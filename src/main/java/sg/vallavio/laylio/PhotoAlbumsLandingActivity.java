/*
 * Landing screen that lists photo albums grouped by product and by station, built on the generic
 * ContentLandingActivity. The parent receives this screen's content through overrides: an
 * observable of albums keyed by owner id, intents for the list and detail screens, a transformer
 * that merges product, stations and album map into list items, a tracking call, and view ids. The
 * observable is rebuilt on every resume.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func3;

import sg.vallavio.config.listeners.PhotoAlbumsObservable;
import sg.vallavio.config.photos.PhotoAlbum;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.common.utils.ImageSelector;
import sg.vallavio.tracking.AbstractTracker;

public class PhotoAlbumsLandingActivity extends ContentLandingActivity<PhotoAlbum> {

    private Observable<Map<String, List<PhotoAlbum>>> photosObservable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        // The observable is built before super.onResume, so getContentObservable already returns
        // it if the parent asks for it while resuming.
        initObservables();
        super.onResume();
    }
    @Override
    protected void updateTracker(AbstractTracker tracker) {
         tracker.trackPhotoAlbumsLandingView();
    }

    @Override
    public Intent getContentIntent() {
        return new Intent(PhotoAlbumsLandingActivity.this, PhotoAlbumsActivity.class);
    }

    @Override
    public Intent getDetailIntent() {
        return new Intent(PhotoAlbumsLandingActivity.this, PhotoAlbumsDetailActivity.class);
    }

    private void initObservables() {
        String authority = getResources().getString(R.string.contentprovider_authority);

        // This query loads every album map rather than a single album, and it delivers results on
        // the main thread.
        photosObservable = (new PhotoAlbumsObservable(authority))
                .create(PhotoAlbumsLandingActivity.this, getSupportLoaderManager())
                .observeOn(AndroidSchedulers.mainThread());

    }

    @Override
    public Observable<Map<String, List<PhotoAlbum>>> getContentObservable() {
        return photosObservable;
    }

    @Override
    public Func3<Product, List<Station>, Map<String, List<PhotoAlbum>>, List<ContentListItem>> getContentItemTransformer() {
        // Emits the product's item first, then one item per station in list order. An owner whose
        // id is missing from the map, or maps to an empty list, gets no item. Example: if the
        // product has two albums and the only station's list is empty, the result is one item with
        // the product's id and name.
        return new Func3<Product, List<Station>, Map<String, List<PhotoAlbum>>, List<ContentListItem>>() {
            @Override
            public List<ContentListItem> call(Product product, List<Station> stations, Map<String, List<PhotoAlbum>> contents) {
                List<ContentListItem> items = new ArrayList<ContentListItem>();
                if (contents.containsKey(product.getId())) {
                    if (!contents.get(product.getId()).isEmpty()) {
                        // The first album in the owner's list supplies the preview image.
                        PhotoAlbum latest = contents.get(product.getId()).get(0);

                        items.add(new ContentListItem(
                                product.getId(),
                                ImageSelector.getDisplayImageURL(latest.getImages(), 4, 1, latest.getImage()),
                                product.getName()));
                    }
                }

                for (Station station : stations) {
                    if (contents.containsKey(station.getId())) {
                        if (!contents.get(station.getId()).isEmpty()) {
                            PhotoAlbum latest = contents.get(station.getId()).get(0);

                            items.add(new ContentListItem(
                                    station.getId(),
                                    ImageSelector.getDisplayImageURL(latest.getImages(), 4, 1, latest.getImage()),
                                    station.getName()));
                        }
                    }
                }
                return items;
            }
        };
    }

    @Override
    public boolean centerContentInside() {
        return false;
    }

    @Override
    public int getBackgroundImageViewId() {
        return R.id.contentlist_background_img;
    }

    @Override
    public int getTitleTextViewId() {
        return R.id.contentlist_title;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }
}
