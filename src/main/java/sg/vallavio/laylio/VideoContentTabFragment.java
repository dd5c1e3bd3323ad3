/*
 * Supplies the video-playlist parts of a content tab: which detail screen to start, how a
 * selection is tracked, where the playlists come from, how each one becomes a list row, and which
 * ones the selected category keeps.
 */
package sg.vallavio.laylio;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import sg.vallavio.config.listeners.VideoPlaylistsObservable;
import sg.vallavio.config.videos.VideoPlaylist;
import sg.vallavio.laylio.common.utils.ImageSelector;
import sg.vallavio.laylio.tracking.TrackerFactory;
import sg.vallavio.tracking.AbstractTracker;

public class VideoContentTabFragment
        extends ContentTabFragment<VideoPlaylist> {

    @Override
    protected Intent getDetailIntent() {
        return new Intent(getContext(), VideoPlaylistsDetailActivity.class);
    }

    @Override
    protected void updateTracker(String itemId, String title) {
        AbstractTracker tracker = new TrackerFactory().getTracker(getContext());
        tracker.trackVideoAlbum("",itemId,title," ");
    }

    @Override
    protected Observable<Map<String,List<VideoPlaylist>>> getContentObservable() {
        String authority = getString(R.string.contentprovider_authority);
        // Playlists are loaded through the loader manager against the app's content provider
        // authority. Results are observed on the main thread so the tab can update views directly.
        return new VideoPlaylistsObservable(authority)
                .create(getContext(),getLoaderManager())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    protected ContentListItem toContentListItem(VideoPlaylist item) {
        return new ContentListItem(item.getId(),
                ImageSelector.getDisplayImageURL(item.getImages(), 4, 1, item.getImage()),
                item.getTitle());
    }

    @Override
    protected List<VideoPlaylist> filterContent(List<VideoPlaylist> originalContentList) {
        // Keeps, in their original order, the playlists whose id is in the selected category's id
        // set. For example, ids [A, B, C] with selected {C, A} give [A, C], and an empty input
        // gives an empty list.
        List<VideoPlaylist> filteredList = new ArrayList<>();
        for (VideoPlaylist videoPlaylist : originalContentList) {
            if(getItemIdsForSelectedCategory().contains(videoPlaylist.getId())) {
                filteredList.add(videoPlaylist);
            }
        }

        return filteredList;
    }
}
