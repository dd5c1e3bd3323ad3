/*
 * Base class for trackers. It keeps the application context and a logger factory for subclasses,
 * and declares the tracking hooks they must implement, grouped by screen and playback kind.
 * Callers report what the user viewed, tapped or played through these methods, passing ids, names
 * and progress values. This class holds no tracking state and leaves all recording to the
 * subclass.
 */
package sg.vallavio.tracking;

import android.content.Context;

import sg.vallavio.LoggerFactory;
import sg.vallavio.RadioactiveLogger;
import sg.vallavio.service.RadioactiveServiceClient;

public abstract class AbstractTracker {
    private Context context;
    private LoggerFactory factory;

    public AbstractTracker(Context context, LoggerFactory factory) {
        // The application context is stored instead of the one passed in, so a tracker held for a
        // long time does not keep an activity alive. A null context fails here with a
        // NullPointerException.
        this.context = context.getApplicationContext();
        this.factory = factory;
    }

    protected Context getContext() {
        return context;
    }
    /**
     * The factory is asked again on every call and nothing is cached. A caller that needs the same
     * logger several times should keep the result.
     */
    public RadioactiveLogger getRadioactiveLogger() {
        return factory.create();
    }

    // stream player
    public abstract void trackStreamPlayerView();
    public abstract void trackPlayerButtonClick(String buttonName, String stationId, String stationName);
    public abstract void trackLoginScreenOpenScreen();
    public abstract void trackLoginScreenButtonClick(String buttonName);
    public abstract void trackLoginWithFacebook();
    /**
     * The service client is handed in by the caller, because this base class holds no reference to
     * it.
     */
    public abstract void trackStreamPlayerAtFixedPeriod(String stationId, String stationName, RadioactiveServiceClient serviceClient);
    /**
     * Progress arrives as an int percentage, not as a position in seconds.
     */
    public abstract void trackStreamPlayerProgress(String stationId, String stationName, int percentage);

    //lists
    public abstract void trackStationsListView();
    public abstract void trackApplicationStart();
    public abstract void trackFeedOpenScreen();
    public abstract void trackProgrammesOpenScreen();
    public abstract void trackPhotoAlbumOpenScreen();
    public abstract void trackVideosOpenScreen();
    public abstract void trackLast10SongsOpenScreen();
    public abstract void trackEventOpenScreen();
    public abstract void trackContactUsOpenScreen();
    public abstract void trackPodcastsOpenScreen();
    public abstract void trackDJsOpenScreen();
    public abstract void trackNextPhotoView(String albumId, String photoId);
    public abstract void trackPreviousPhotoView(String albumId, String photoId);
    /**
     * Unlike the next and previous variants, this one also receives the photo's index.
     */
    public abstract void trackIndexOfPhotoView(String albumId, String photoId, int index);

    // side menu
    public abstract void trackSideMenuSelectedItem(String itemName);

    public abstract void trackStationSelected(String stationId, String stationName);
    public abstract void trackAutoPlay(String stationId, String stationName);

    public abstract void trackPodcastPlayed(String podcastId);

    public abstract void trackMiniPlayerExpanded(String stationId, String stationName);

    // play back
    public abstract void trackPlaybackStart(String stationId, String stationName);
    public abstract void trackPlaybackPlay(String stationId, String stationName);
    public abstract void trackPlaybackStop(String stationId, String stationName);

    // djs
    public abstract void trackDJsLandingView();
    public abstract void trackDJsView(String id, String name);
    public abstract void trackDJsDetailView(String id, String name, String parentId, String parentName, String attributeTitle);

    // last 10 songs
    public abstract void trackLast10SongsLandingView();
    public abstract void trackLast10SongsView(String id, String name);

    // contact us
    public abstract void trackContactUsLandingView();
    public abstract void trackContactUsButtonClick(String buttonName);
    public abstract void trackContactUsDetailView(String id, String name);

    // events
    public abstract void trackEventsLandingView();
    public abstract void trackEventsView(String id, String name);
    public abstract void trackEventsDetailView(String id, String name, String attributeTitle, String webContentTitle);

    // podcasts
    public abstract void trackPlaylistsLandingView();
    public abstract void trackPlaylistsView(String id, String name);
    public abstract void trackPlaylistDetailView(String id, String name, String parentId, String parentName);

    /**
     * Fixed-period tracking of a playlist item takes only its id and the service client, with no
     * name or titles.
     */
    public abstract void trackPlaylistItemAtFixedPeriod(String id, RadioactiveServiceClient serviceClient);
    public abstract void trackPlaylistItemStart(String id, String name, String attributeTitle, String webContentTitle);
    public abstract void trackPlaylistItemPlay(String id, String name, String attributeTitle, String webContentTitle);
    public abstract void trackPlaylistItemStop(String id);
    /**
     * autoStart is passed as a String rather than a boolean, so implementations receive it as
     * text.
     */
    public abstract void trackPlaylistItemSelect(String id, String name, String autoStart);
    public abstract void trackPlaylistItemComplete(String id);
    public abstract void trackPlaylistItemProgress(String id, int progress);

    // programmes
    public abstract void trackProgrammesLandingView();
    public abstract void trackProgrammesListView(String viewType);
    public abstract void trackProgrammesView(String id, String name);
    public abstract void trackProgrammesDetailView(String id, String name, String attributeTitle, String parentId);
    public abstract void trackProgrammesViewType(String id, String name, String viewType);
    public abstract void trackProgrammesCalendarView(String id);

    // photo album
    public abstract void trackPhotoAlbumsLandingView();
    public abstract void trackPhotoAlbumView(String id, String name);
    public abstract void trackPhotoAlbumDetailView(String id, String name, String attributeTitle, String parentId);
    public abstract void trackPhotoView(String id, String name, String attributeTitle, String webContentTitle, String parentId);

    // news
    public abstract void trackFeedsLandingView();
    public abstract void trackFeedsDetailView(String id, String name, String parentName);
    public abstract void trackFeedItemTapped(String id);
    public abstract void trackFeedItemExpanded(String id);
    public abstract void trackFeedItemsDetail(String id, String name, String attributeTitle, String parentName);

    // videos
    public abstract void trackVideosLandingView();
    public abstract void trackVideoAlbum(String id, String name, String attributeTitle, String webContentTitle);
    public abstract void trackVideoAlbumView(String id, String name);
    /**
     * The index gives the video's position, next to its parent id and name.
     */
    public abstract void trackVideoView(String id, String name, String attributeTitle, String webContentTitle, String parentId, String parentName, int index);
    public abstract void trackVideoPlaybackStart(String id);
    public abstract void trackVideoPlaybackStop(String id);
    public abstract void trackVideoPlaybackPlay(String id);
    public abstract void trackVideoPlaybackComplete(String id);
    /**
     * Starting fixed-period video tracking takes an id, but the stop method below takes none. An
     * implementation therefore has one running period to stop, not one per video.
     */
    public abstract void trackVideoAtFixedPeriod(String id);
    public abstract void stopTrackVideoAtFixedPeriod();
    /**
     * Most numbers here are ints, but viewedSeconds arrives as a String. startingPosition and
     * videoDuration come alongside the percentage so the viewed share can be put in context.
     */
    public abstract void trackXPercentOfVideoPlayed(String id, String name, String url, String parentId, int percent,
                                                    String viewedSeconds, int startingPosition, int videoDuration);

    // alarm
    public abstract void trackSetAlarmView(String id, String name);

    // home
    public abstract void trackHomeLandingView(String id, String name);
}
