/*
 * Shows a landing list of video playlists with at most one entry for the product and one per
 * station. The parent combines a Product, the list of Stations and the playlists grouped by id.
 * The Func3 from getContentItemTransformer turns these into rows whose ids are product or station
 * ids and whose images come from each group's first playlist. getContentIntent and getDetailIntent
 * name the playlist list and detail screens.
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

import sg.vallavio.config.listeners.VideoPlaylistsObservable;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.config.videos.VideoPlaylist;
import sg.vallavio.laylio.common.utils.ImageSelector;
import sg.vallavio.tracking.AbstractTracker;

/**
 * Activity to display a landing view for all videoPlaylists in the VideoPlaylistsObservable, using
 * only one item for the product and for each station.
 */
public class VideoPlaylistsLandingActivity
    extends ContentLandingActivity<VideoPlaylist> {
    private Observable<Map<String, List<VideoPlaylist>>> videoPlaylistsObservable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // The observable is rebuilt on every resume and assigned before super.onResume(). Any call
        // to getContentObservable() made while the parent resumes therefore sees the new
        // observable rather than null or an old one.
        String contentProviderAuthority = getResources().getString(R.string.contentprovider_authority);
        videoPlaylistsObservable = new VideoPlaylistsObservable(contentProviderAuthority)
                .create(this, getSupportLoaderManager())
                .observeOn(AndroidSchedulers.mainThread());
        super.onResume();

    }
    @Override
    protected void updateTracker(AbstractTracker tracker) {
        tracker.trackVideosLandingView();
    }
    @Override
    public Intent getContentIntent() {
        return new Intent(this, VideoPlaylistsActivity.class);
    }

    @Override
    public Intent getDetailIntent() {
        return new Intent(this, VideoPlaylistsDetailActivity.class);
    }

    @Override
    public Func3<Product, List<Station>, Map<String, List<VideoPlaylist>>, List<ContentListItem>> getContentItemTransformer() {
        final Func3<Product, List<Station>, Map<String, List<VideoPlaylist>>, List<ContentListItem>> combineFunc = new Func3<Product, List<Station>, Map<String, List<VideoPlaylist>>, List<ContentListItem>>() {
            @Override
            public List<ContentListItem> call(Product product, List<Station> stations, Map<String, List<VideoPlaylist>> groups) {
                // The product row comes first, then station rows in the order of the stations
                // list, and an id whose group is missing or empty gets no row. For example, groups
                // {product: [V1, V2], s2: [V3]} with stations [s1, s2] give the product row with
                // V1's image and an s2 row with V3's image, and s1 is skipped.
                List<ContentListItem> list = new ArrayList<>();

                if (groups.containsKey(product.getId()) && !groups.get(product.getId()).isEmpty()) {
                    VideoPlaylist videoPlaylist = groups.get(product.getId()).get(0);

                    // The row takes the product's id and name rather than the playlist's, and only
                    // the first playlist's images are used.
                    ContentListItem e = new ContentListItem(
                            product.getId(),
                            ImageSelector.getDisplayImageURL(videoPlaylist.getImages(), 4, 1, videoPlaylist.getImage()),
                            product.getName());
                    list.add(e);
                }

                for (Station station : stations) {
                    if (groups.containsKey(station.getId()) && !groups.get(station.getId()).isEmpty()) {
                        VideoPlaylist videoPlaylist = groups.get(station.getId()).get(0);

                        ContentListItem e = new ContentListItem(
                                station.getId(),
                                ImageSelector.getDisplayImageURL(videoPlaylist.getImages(), 4, 1, videoPlaylist.getImage()),
                                station.getName());
                        list.add(e);
                    }
                }

                return list;
            }
        };
        return combineFunc;
    }

    @Override
    public Observable<Map<String, List<VideoPlaylist>>> getContentObservable() {
        return videoPlaylistsObservable;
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
