/*
 * Lists the playlists under one parent id on a ContentActivity screen. onCreate builds a
 * content-provider observable of those playlists, filtered by getParentId and delivered on the
 * main thread. The screen hands that observable out through getContentObservable.
 * contentToContentListItem turns each playlist with entries into a tile with an id, an image and a
 * title. getDetailActivityIntent targets PlaylistsDetailActivity and carries the parent id. The
 * remaining overrides supply the title text, the column count and the view ids.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import sg.vallavio.config.listeners.PlaylistsObservable;
import sg.vallavio.config.playlists.Playlist;
import sg.vallavio.config.playlists.PlaylistItem;
import sg.vallavio.laylio.common.utils.ImageSelector;
import sg.vallavio.tracking.AbstractTracker;

public class PlaylistsActivity extends ContentActivity<Playlist> {

    /**
     * Set in onCreate; getContentObservable returns null until then.
     */
    private Observable<List<Playlist>> playlistsObservable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String authority = getResources().getString(R.string.contentprovider_authority);
        // The loader manager and this activity are passed to the query, and results arrive on the
        // main thread, so subscribers can update views.
        playlistsObservable = new PlaylistsObservable(authority).selectByParentId(
                getParentId(), PlaylistsActivity.this, getSupportLoaderManager())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    protected void updateTracker(AbstractTracker tracker, String id, String titleText) {
        tracker.trackPlaylistsView(id, titleText);
        // The extra podcasts-screen event is recorded only when getTierOfATask returns 1.
        if (getTierOfATask() == 1) {
            tracker.trackPodcastsOpenScreen();
        }
    }

    @Override
    public Intent getDetailActivityIntent() {
        Intent intent = new Intent(this, PlaylistsDetailActivity.class);
        // The parent id goes into the intent under the key "selected_item_parent_id".
        intent.putExtra("selected_item_parent_id", getParentId());
        return intent;
    }

    @Override
    public Observable<List<Playlist>> getContentObservable() {
        return playlistsObservable;
    }

    @Override
    public List<ContentListItem> contentToContentListItem(List<Playlist> playlists) {
        List<ContentListItem> contentListItems = new ArrayList<>();
        for (Playlist playlist : playlists) {
            // A playlist with a null or empty item list makes no tile, so the result can be
            // shorter than the input. An empty input gives an empty list.
            if (playlist.getItems() != null && !playlist.getItems().isEmpty()) {

                // The first entry's image is the fallback input for the tile picture.
                PlaylistItem latestItem = playlist.getItems().get(0);

                // ImageSelector chooses from the playlist's images. The fallback is picked from
                // the cover URL and the first entry's image.
                contentListItems.add(new ContentListItem(playlist.getId(),
                        ImageSelector.getDisplayImageURL(playlist.getImages(), 1, 1,
                                ImageSelector.selectPlaylistDisplayImage(playlist.getCoverUrl(),
                                        latestItem.getImage())),
                        playlist.getTitle()));
            }
        }
        return contentListItems;
    }

    @Override
    public String getTitleText() {
        return getResources().getString(R.string.podcasts_label);
    }

    @Override
    public int getLayoutManagerColumnNumber() {
        return getResources().getInteger(R.integer.content_playlists_columns);
    }

    @Override
    public boolean centerImagesInside() {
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

    @Override
    public boolean setCategoryLayout() {
        return false;
    }
}
