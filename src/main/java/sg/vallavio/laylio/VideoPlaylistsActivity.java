/*
 * Shows all video playlists as tabs, one per category. The playlist observable is built once in
 * onCreate and handed to the parent through getContentObservable. groupContentByCategory turns the
 * raw list into TabContent entries, each holding a category title and the ids of its playlists.
 * The remaining overrides give the parent a tab fragment, a detail fragment, a title and view ids.
 */
package sg.vallavio.laylio;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import sg.vallavio.config.listeners.VideoPlaylistsObservable;
import sg.vallavio.config.videos.VideoPlaylist;
import sg.vallavio.laylio.tracking.TrackerFactory;
import sg.vallavio.tracking.AbstractTracker;

/**
 * Activity to display all videoPlaylists in the VideoPlaylistsObservable, categorized into
 * tabs.
 * Required resources:
 * - string/videos_label (used as the content title)
 * - string/uncategorised_label (app-wide name for uncategorized videos)
 */
public class VideoPlaylistsActivity
    extends CategorizedContentLandingActivity<VideoPlaylist> {
    private Observable<Map<String, List<VideoPlaylist>>> videoPlaylistsObservable;

    private AbstractTracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String contentProviderAuthority = getResources().getString(R.string.contentprovider_authority);
        videoPlaylistsObservable = new VideoPlaylistsObservable(contentProviderAuthority)
                .create(this, getSupportLoaderManager())
                .observeOn(AndroidSchedulers.mainThread());

        tracker = new TrackerFactory().getTracker(this);
        // The open-screen event is tracked only when getTierOfATask() returns 1.
        if(getTierOfATask() == 1){
            tracker.trackVideosOpenScreen();
        }
    }

    @Override
    protected ContentTabFragment getContentTabFragment() {
        return new VideoContentTabFragment();
    }

    @Override
    protected Observable<Map<String, List<VideoPlaylist>>> getContentObservable() {
        return videoPlaylistsObservable;
    }

    @Override
    protected List<TabContent> groupContentByCategory(List<VideoPlaylist> rawContentList) {
        // Load the videos per category. Videos that have more than one category will appear in all
        // of their categories' tabs
        Map<String /*categoryTitle*/, List<VideoPlaylist>> videosByCategory = new LinkedHashMap<>();
        // The LinkedHashMap keeps categories in the order they are first seen, and uncategorised
        // playlists are added only after every categorised one. That tab therefore comes after the
        // others, unless a category already uses the same label, in which case those playlists
        // join the existing tab. For example, P1 [News, Music], P2 [] and P3 [Music] give News
        // [P1], Music [P1, P3], then the uncategorised label with [P2].
        List<VideoPlaylist> uncategorisedVideos = new ArrayList<>();
        // videos with categories
        for (VideoPlaylist videoPlaylist : rawContentList) {
            for (String categoryName : getCategoriesForItem(videoPlaylist)) {
                addContentForCategory(videosByCategory, categoryName, videoPlaylist);
            }
            // only uncategorised videos are added to the "Uncategorised" group
            if (getCategoriesForItem(videoPlaylist).length == 0) {
                uncategorisedVideos.add(videoPlaylist);
            }
        }
        // let's check if there are any uncategorised videos to show
        for (VideoPlaylist videoPlaylist : uncategorisedVideos) {
            // No uncategorised tab is created when this list is empty.
            addContentForCategory(
                    videosByCategory,
                    getResources().getString(R.string.uncategorised_label),
                    videoPlaylist);
        }

        // Build one tab per category holding the ids of its videos
        List<TabContent> tabContents = new ArrayList<>();

        for (Map.Entry<String, List<VideoPlaylist>> videosPerCategory : videosByCategory.entrySet()) {
            // Each tab carries only playlist ids, in the order the playlists were added, and an
            // empty raw list yields no tabs.
            ArrayList<String> videoIdsForCategory = new ArrayList<>();
            for (VideoPlaylist videoPlaylist: videosPerCategory.getValue() ) {
                videoIdsForCategory.add(videoPlaylist.getId());
            }
            tabContents.add(new TabContent(videosPerCategory.getKey(), videoIdsForCategory));
        }

        return tabContents;
    }

    private void addContentForCategory(Map<String, List<VideoPlaylist>> videosByCategory, String categoryName, VideoPlaylist videoPlaylist) {
        // Creates the category's list on first use and then appends, so an item that names the
        // same category twice is added to that tab twice.
        if (!videosByCategory.containsKey(categoryName)) {
            videosByCategory.put(categoryName, new ArrayList<VideoPlaylist>());
        }
        videosByCategory.get(categoryName).add(videoPlaylist);
    }

    @Override
    protected String getContentTitle() {
        return getResources().getString(R.string.videos_label);
    }

    @Override
    protected String[] getCategoriesForItem(VideoPlaylist item) {
        // Categories come straight from the playlist, and an empty array sends the playlist to the
        // uncategorised tab.
        return item.getCategories();
    }

    @Override
    protected Fragment getDetailFragment() {
        return new VideosDetailFragment();
    }

    @Override
    public boolean centerContentInside() {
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
