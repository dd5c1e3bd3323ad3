/*
 * Shows the landing page of a ContentLandingActivity, with one tile for each owner that has
 * playlists. onResume rebuilds an observable of playlists grouped by owner id before it calls
 * super.onResume. getContentItemTransformer merges the product, the stations and that map into
 * tiles. The product comes first, then the stations in the order given. An owner appears only if
 * its id maps to a non-empty list.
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

import sg.vallavio.config.Image;
import sg.vallavio.config.listeners.PlaylistsObservable;
import sg.vallavio.config.playlists.Playlist;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.tracking.AbstractTracker;
import sg.vallavio.utils.ImageFinder;

public class PlaylistsLandingActivity extends ContentLandingActivity<Playlist> {

    /**
     * Null until the first onResume.
     */
    private Observable<Map<String, List<Playlist>>> playlistsObservable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only delegates to the base class. The observable is built in onResume.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        String authority = getResources().getString(R.string.contentprovider_authority);
        // Rebuilt on each resume and assigned before super.onResume, so anything super.onResume
        // reads through getContentObservable gets the new observable.
        playlistsObservable = new PlaylistsObservable(authority)
                .create(PlaylistsLandingActivity.this, getSupportLoaderManager())
                .observeOn(AndroidSchedulers.mainThread());

        super.onResume();
    }

    @Override
    protected void updateTracker(AbstractTracker tracker) {
        tracker.trackPlaylistsLandingView();
    }

    @Override
    public Intent getContentIntent() {
        return new Intent(this, PlaylistsActivity.class);
    }

    @Override
    public Intent getDetailIntent() {
        return new Intent(this, PlaylistsDetailActivity.class);
    }

    @Override
    public Func3<Product, List<Station>, Map<String, List<Playlist>>, List<ContentListItem>> getContentItemTransformer() {
        return new Func3<Product, List<Station>, Map<String, List<Playlist>>, List<ContentListItem>>() {
            @Override
            public List<ContentListItem> call(Product product, List<Station> stations, Map<String, List<Playlist>> playlistsMap) {
                // Example: with the map {p1:[a], s2:[], s3:[b]}, product p1 and stations s2 and
                // s3, the tiles are p1, then s3; s2 is skipped because its list is empty.
                List<ContentListItem> contentListItems = new ArrayList<>();

                // First list item is the product
                if (playlistsMap.containsKey(product.getId()) && !playlistsMap.get(product.getId()).isEmpty()) {
                    // ImageFinder picks a logo from the product's logos using the arguments 300
                    // and 100; stations use the same call.
                    Image productLogo = new ImageFinder(product.getLogos()).findImage(300, 100);
                    contentListItems.add(new ContentListItem(product.getId(), productLogo.getUrl(), product.getName()));
                }

                // Second and so on are stations
                for (Station station : stations) {
                    // Stations keep the order of the given list, and each one that passes becomes
                    // one tile.
                    if (playlistsMap.containsKey(station.getId()) && !playlistsMap.get(station.getId()).isEmpty()) {
                        Image stationLogo = new ImageFinder(station.getLogos()).findImage(300, 100);
                        contentListItems.add(new ContentListItem(station.getId(), stationLogo.getUrl(), station.getName()));
                    }
                }

                return contentListItems;
            }
        };
    }

    @Override
    public Observable<Map<String, List<Playlist>>> getContentObservable() {
        return playlistsObservable;
    }

    @Override
    public boolean centerContentInside() {
        // Returns true to the base class for every tile.
        return true;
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
