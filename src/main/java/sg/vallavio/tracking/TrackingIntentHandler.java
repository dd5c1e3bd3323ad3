/*
 * Turns tracking intents into calls on an analytics tracker. handleIntent reads the intent's
 * action string and compares it against a fixed chain of "track.action." names. For each match it
 * passes the intent's extras Bundle to a private helper, which pulls named "track.param." values
 * out of the Bundle and calls the matching AbstractTracker method. The only state is the tracker
 * given to the constructor, and every call goes through it. Intents with no action, and actions
 * that match no branch, are ignored, and any exception raised while dispatching is logged through
 * the tracker's logger instead of reaching the caller.
 */
package sg.vallavio.tracking;

import android.content.Intent;
import android.os.Bundle;

import sg.vallavio.service.RadioactiveServiceClient;

/**
 * Holds no per-intent state, so each handleIntent call is independent of earlier ones except for
 * whatever the tracker itself records.
 */
public class TrackingIntentHandler implements IntentSink {

    /**
     * The single destination for every tracking call and for error logging. It is assigned only in
     * the constructor and read by handleIntent and every helper.
     */
    private AbstractTracker tracker;

    /**
     * Stores the tracker as given, without a null check; every later handleIntent call depends on
     * it.
     */
    public TrackingIntentHandler(AbstractTracker tracker) {
        this.tracker = tracker;
    }

    /**
     * Calls at most one tracker method per intent: all action literals in the chain are distinct,
     * and the first equals match ends the chain.
     */
    @Override
    public void handleIntent(Intent intent) {

        // A null intent, or one without an action, returns before the try block, so nothing is
        // tracked and nothing is logged. The check also keeps action.equals below from being
        // called on null.
        if (intent == null || intent.getAction() == null) {
            return;
        }

        String action = intent.getAction();
        // Extras are read once and may be null. Branches that need parameters pass them to helpers
        // that check for null; branches without parameters never touch them.
        Bundle extras = intent.getExtras();

        // Wrapping the whole chain means an exception from a helper or tracker method ends the
        // dispatch for this intent only and is handed to the logger.
        try {
            // Matching uses exact, case-sensitive equals, so "track.action.open_application" in
            // lower case matches no branch and is dropped without any call.
            if (action.equals("track.action.OPEN_APPLICATION")) {
                trackApplicationStart();
            } else if (action.equals("track.action.VIEW_LOGIN_SCREEN")) {
                trackLoginScreenOpenScreen();
            } else if (action.equals("track.action.CLICK_LOGIN_BUTTON")) {
                trackLoginScreenButtonClick(extras);
            } else if (action.equals("track.action.FACEBOOK_LOGIN")) {
                trackLoginWithFacebook();
            } else if (action.equals("track.action.PLAYBACK_START")) {
                trackPlaybackStart(extras);
            } else if (action.equals("track.action.PLAYBACK_STOP")) {
                trackPlaybackStop(extras);
            } else if (action.equals("track.action.PLAYBACK_PLAY")) {
                trackPlaybackPlay(extras);
            } else if (action.equals("track.action.VIEW_STATIONS_LIST")) {
                trackOpenStationsList();
            } else if (action.equals("track.action.SELECT_STATION")) {
                trackSelectStation(extras);
            } else if (action.equals("track.action.VIEW_STREAM_PLAYER")) {
                // The only branch that calls the tracker directly instead of through a private
                // helper; it reads no extras.
                tracker.trackStreamPlayerView();
            } else if (action.equals("track.action.STREAM_AT_FIXED_PERIOD")) {
                trackStreamAtFixedPeriod(extras);
            } else if (action.equals("track.action.STREAM_PLAYER_PROGRESS")) {
                trackStreamPlayerProgress(extras);
            } else if (action.equals("track.action.VIEW_DJS_LANDING")) {
                trackViewDJsLanding();
            } else if (action.equals("track.action.VIEW_DJS_LIST")) {
                trackViewDJsList(extras);
            } else if (action.equals("track.action.VIEW_DJ_DETAIL")) {
                trackViewDJDetail(extras);
            } else if (action.equals("track.action.VIEW_PROGRAMMES_LANDING")) {
                trackViewProgrammesLanding();
            } else if (action.equals("track.action.VIEW_PROGRAMMES_LIST")) {
                trackViewProgrammesList(extras);
            } else if (action.equals("track.action.VIEW_PROGRAMMES_LIST_VIEW")) {
                trackViewProgrammesListView(extras);
            } else if (action.equals("track.action.VIEW_PROGRAMMES_CALENDAR_VIEW")) {
                trackViewProgrammesCalendarView(extras);
            } else if (action.equals("track.action.PROGRAMMES_VIEW_TYPE")) {
                trackViewProgrammesViewType(extras);
            } else if (action.equals("track.action.VIEW_PROGRAMMES_DETAILS")) {
                trackViewProgrammeDetail(extras);
            } else if (action.equals("track.action.VIEW_EVENTS_LANDING")) {
                trackViewEventsLanding();
            } else if (action.equals("track.action.VIEW_EVENTS_LIST")) {
                trackViewEventsList(extras);
            } else if (action.equals("track.action.VIEW_EVENT_DETAIL")) {
                trackViewEventDetails(extras);
            } else if (action.equals("track.action.VIEW_NEWS_LANDING")) {
                trackViewNewsLanding();
            } else if (action.equals("track.action.VIEW_NEWS_LIST")) {
                trackViewNewsListDetails(extras);
            } else if (action.equals("track.action.VIEW_NEWS_ITEM_DETAIL")) {
                trackViewNewsItemDetail(extras);
            } else if (action.equals("track.action.EXPAND_FEED_ITEM")) {
                trackExpandNewsItem(extras);
            } else if (action.equals("track.action.SELECT_FEED_ITEM")) {
                trackNewsItemTapped(extras);
            } else if (action.equals("track.action.VIEW_PHOTO_ALBUMS_LANDING")) {
                trackViewPhotoAlbumsLanding();
            } else if (action.equals("track.action.VIEW_PHOTO_ALBUMS_LIST")) {
                trackViewPhotoAlbumList(extras);
            } else if (action.equals("track.action.VIEW_PHOTOS_LIST")) {
                // VIEW_PHOTOS_LIST is routed to the helper that records a photo album detail view,
                // not to a list-view method.
                trackViewPhotoAlbumDetail(extras);
            } else if (action.equals("track.action.VIEW_PHOTO")) {
                trackViewPhoto(extras);
            } else if (action.equals("track.action.VIEW_NEXT_PHOTO")) {
                trackNextPhotoView(extras);
            } else if (action.equals("track.action.VIEW_PREVIOUS_PHOTO")) {
                trackPreviousPhotoView(extras);
            } else if (action.equals("track.action.VIEW_INDEX_OF_PHOTO")) {
                trackViewPhotoOfIndex(extras);
            } else if (action.equals("track.action.VIEW_VIDEOS_LANDING")) {
                trackViewVideosLanding();
            } else if (action.equals("track.action.VIEW_VIDEO_ALBUMS_LIST")) {
                trackViewVideoAlbums(extras);
            } else if (action.equals("track.action.VIEW_VIDEOS_LIST")) {
                trackViewVideoAlbum(extras);
            } else if (action.equals("track.action.VIEW_VIDEO")) {
                trackViewVideo(extras);
            } else if (action.equals("track.action.PLAY_VIDEO")) {
                trackVideoPlaybackPlay(extras);
            } else if (action.equals("track.action.STOP_VIDEO")) {
                trackVideoPlaybackStop(extras);
            } else if (action.equals("track.action.START_VIDEO")) {
                trackVideoPlaybackStart(extras);
            } else if (action.equals("track.action.START_VIDEO_AT_FIXED_PERIOD")) {
                trackVideoAtFixedPeriod(extras);
            } else if (action.equals("track.action.STOP_VIDEO_AT_FIXED_PERIOD")) {
                // Stopping periodic video tracking takes no extras, unlike its START counterpart,
                // so it runs even when the intent carries none.
                stopTrackVideoAtFixedPeriod();
            } else if (action.equals("track.action.COMPLETED_VIDEO_PLAYBACK")) {
                trackVideoPlaybackCompleted(extras);
            } else if (action.equals("track.action.VIEW_CONTACT_LANDING")) {
                trackViewContactUsLanding();
            } else if (action.equals("track.action.VIEW_LAST_10_SONGS_LANDING")) {
                trackViewLast10SongsLanding();
            } else if (action.equals("track.action.VIEW_LAST_10_SONGS")) {
                trackViewLast10Songs(extras);
            } else if (action.equals("track.action.VIEW_PODCASTS_LANDING")) {
                // Podcast actions from here on end in the tracker's playlist methods; for example,
                // VIEW_PODCASTS_LANDING leads to tracker.trackPlaylistsLandingView().
                trackViewPlaylistsLanding();
            } else if (action.equals("track.action.VIEW_PODCASTS_LIST")) {
                trackViewPlaylistsList(extras);
            } else if (action.equals("track.action.VIEW_PODCAST_DETAIL")) {
                trackViewPlaylistsDetail(extras);
            } else if (action.equals("track.action.SELECT_PODCAST_EPISODE")) {
                trackSelectPodcastsEpisode(extras);
            } else if (action.equals("track.action.PLAY_PODCAST_EPISODE")) {
                trackPlayPodcastEpisode(extras);
            } else if (action.equals("track.action.STOP_PODCAST_EPISODE")) {
                trackStopPodcastEpisode(extras);
            } else if (action.equals("track.action.START_PODCAST_EPISODE")) {
                trackStartPodcastEpisode(extras);
            } else if (action.equals("track.action.START_PODCAST_EPISODE_AT_FIXED_PERIOD")) {
                trackPodcastEpisodeAtFixedPeriod(extras);
            } else if (action.equals("track.action.PODCAST_EPISODE_PROGRESS")) {
                trackPodcastEpisodeProgress(extras);
            } else if (action.equals("track.action.COMPLETED_PODCASTS_PLAYBACK")) {
                trackPodcastEpisodePlaybackCompleted(extras);
            } else if (action.equals("track.action.PLAY_PODCAST")) {
                trackPodcastPlayed(extras);
            } else if (action.equals("track.action.SELECT_SIDE_MENU_ITEM")) {
                trackSideMenuItemSelected(extras);
            } else if (action.equals("track.action.VIEW_CONTACT_DETAIL")) {
                trackViewContactUsDetail(extras);
            } else if (action.equals("track.action.OPEN_EVENT_SCREEN")) {
                trackEventOpenScreen();
            } else if (action.equals("track.action.OPEN_FEED_SCREEN")) {
                trackFeedOpenScreen();
            } else if (action.equals("track.action.OPEN_PHOTO_ALBUM_SCREEN")) {
                trackPhotoAlbumOpenScreen();
            } else if (action.equals("track.action.OPEN_VIDEOS_SCREEN")) {
                trackVideosOpenScreen();
            } else if (action.equals("track.action.OPEN_PODCASTS_SCREEN")) {
                trackPodcastsOpenScreen();
            } else if (action.equals("track.action.OPEN_CONTACT_US_SCREEN")) {
                trackContactUsOpenScreen();
            } else if (action.equals("track.action.OPEN_PROGRAMMES_SCREEN")) {
                trackProgrammesOpenScreen();
            } else if (action.equals("track.action.OPEN_LAST10SONGS_SCREEN")) {
                trackLast10SongsOpenScreen();
            } else if (action.equals("track.action.OPEN_DJS_SCREEN")) {
                trackDJsOpenScreen();
            } else if (action.equals("track.action.CLICK_CONTACT_US_BUTTON")) {
                trackClickContactUsButton(extras);
            } else if (action.equals("track.action.EXPAND_MINI_PLAYER")) {
                trackMiniPlayerExpanded(extras);
            } else if (action.equals("track.action.VIDEO_VIEWED_PERCENTAGE")) {
                trackXPercentageOfVideoPlayed(extras);
            } else if (action.equals("track.action.VIEW_SET_ALARM")) {
                trackSetAlarmView(extras);
            } else if (action.equals("track.action.VIEW_HOME_LANDING")) {
                trackHomeLandingView(extras);
            } else if (action.equals("track.action.CLICK_PLAYER_BUTTON")) {
                trackPlayerButtonClick(extras);
            } else if (action.equals("track.action.AUTO_PLAY")) {
                // An action that matches none of the branches falls out of the chain with no
                // tracker call and no log entry.
                trackAutoPlay(extras);
            }
        } catch (Exception exception) {
            // Logs the exception and lets handleIntent return normally, so its caller never sees
            // failures raised by tracking code.
            tracker.getRadioactiveLogger().logError(exception);
        }
    }

    /**
     * Forwards eight extras in the tracker's parameter order: parent name, content name, URL, id,
     * duration, publish date, seconds played and percentage played. The three ints come from
     * getInt, which gives 0 for an absent key, so a bundle without PARAM_VIDEO_PLAYED_PERCENTAGE
     * is still sent, with percentage 0.
     */
    private void trackXPercentageOfVideoPlayed(Bundle bundle) {
        if (bundle != null) {
            tracker.trackXPercentOfVideoPlayed(bundle.getString("track.param.PARAM_CONTENT_PARENT_NAME"), bundle.getString("track.param.CONTENT_NAME"),
                    bundle.getString("track.param.PARAM_CONTENT_URL"), bundle.getString("track.param.CONTENT_ID"),
                    bundle.getInt("track.param.PARAM_ITEM_DURATION"), bundle.getString("track.param.PUBLISH_DATE"),
                    bundle.getInt("track.param.PARAM_VIDEO_PLAYED_SECS"),bundle.getInt("track.param.PARAM_VIDEO_PLAYED_PERCENTAGE"));
        }
    }

    /**
     * Only a null bundle suppresses the call. A bundle that lacks ID or NAME still triggers it,
     * because getString returns null for an absent key and that null is passed on.
     */
    private void trackMiniPlayerExpanded(Bundle bundle) {
        if (bundle != null) {
            tracker.trackMiniPlayerExpanded(bundle.getString("track.param.ID"), bundle.getString("track.param.NAME"));
        }
    }

    /**
     * Sends the CONTENT_NAME extra as the single argument of trackContactUsButtonClick.
     */
    private void trackClickContactUsButton(Bundle bundle) {
        if (bundle != null) {
            tracker.trackContactUsButtonClick(bundle.getString("track.param.CONTENT_NAME"));
        }
    }

    /**
     * The screen-open helpers from here through trackEventOpenScreen read no extras and forward
     * straight to the same-named tracker method.
     */
    private void trackDJsOpenScreen() {
        tracker.trackDJsOpenScreen();
    }

    private void trackLast10SongsOpenScreen() {
        tracker.trackLast10SongsOpenScreen();
    }

    private void trackProgrammesOpenScreen() {
        tracker.trackProgrammesOpenScreen();
    }

    private void trackContactUsOpenScreen() {
        tracker.trackContactUsOpenScreen();
    }

    private void trackPodcastsOpenScreen() {
        tracker.trackPodcastsOpenScreen();
    }

    private void trackVideosOpenScreen() {
        tracker.trackVideosOpenScreen();
    }

    private void trackPhotoAlbumOpenScreen() {
        tracker.trackPhotoAlbumOpenScreen();
    }

    private void trackFeedOpenScreen() {
        tracker.trackFeedOpenScreen();
    }

    private void trackEventOpenScreen() {
        tracker.trackEventOpenScreen();
    }

    /**
     * The contact detail view is identified by the generic ID and NAME extras rather than the
     * CONTENT_ keys.
     */
    private void trackViewContactUsDetail(Bundle bundle) {
        if (bundle != null) {
            tracker.trackContactUsDetailView(bundle.getString("track.param.ID"), bundle.getString("track.param.NAME"));
        }
    }

    /**
     * The selected menu entry travels in CONTENT_NAME, the same key used for content titles
     * elsewhere.
     */
    private void trackSideMenuItemSelected(Bundle bundle) {
        if (bundle != null) {
            tracker.trackSideMenuSelectedItem(bundle.getString("track.param.CONTENT_NAME"));
        }
    }

    /**
     * PLAY_PODCAST ends here in trackPodcastPlayed, which is separate from the
     * PLAY_PODCAST_EPISODE path into trackPlaylistItemPlay.
     */
    private void trackPodcastPlayed(Bundle bundle) {
        if (bundle != null) {
            tracker.trackPodcastPlayed(bundle.getString("track.param.CONTENT_NAME"));
        }
    }

    /**
     * The completion of a podcast episode is reported through the tracker's playlist-item method,
     * with only the content name.
     */
    private void trackPodcastEpisodePlaybackCompleted(Bundle bundle) {
        if (bundle != null) {
            tracker.trackPlaylistItemComplete(bundle.getString("track.param.CONTENT_NAME"));
        }
    }

    /**
     * TRACKING_COUNT is read with getInt. For example, a bundle with CONTENT_NAME "Ep1" and
     * TRACKING_COUNT 3 gives trackPlaylistItemProgress("Ep1", 3); without that key, the count sent
     * is 0.
     */
    private void trackPodcastEpisodeProgress(Bundle bundle) {
        if (bundle != null) {
            tracker.trackPlaylistItemProgress(bundle.getString("track.param.CONTENT_NAME"), bundle.getInt("track.param.TRACKING_COUNT"));
        }
    }

    /**
     * Passes the object returned by RadioactiveServiceClient.getInstance(), fetched at call time,
     * together with the content name.
     */
    private void trackPodcastEpisodeAtFixedPeriod(Bundle bundle) {
        if (bundle != null) {
            tracker.trackPlaylistItemAtFixedPeriod(bundle.getString("track.param.CONTENT_NAME"), RadioactiveServiceClient.getInstance());
        }
    }

    /**
     * Start and play read the same four extras in the same order: grandparent id, parent name,
     * content name and content id.
     */
    private void trackStartPodcastEpisode(Bundle bundle) {
        if (bundle != null) {
            tracker.trackPlaylistItemStart(bundle.getString("track.param.PARAM_CONTENT_GRANDPARENT_ID"),
                    bundle.getString("track.param.PARAM_CONTENT_PARENT_NAME"), bundle.getString("track.param.CONTENT_NAME"),
                    bundle.getString("track.param.CONTENT_ID"));
        }
    }

    /**
     * Stop forwards only the content name, unlike start and play, which also send the id and
     * parent values.
     */
    private void trackStopPodcastEpisode(Bundle bundle) {
        if (bundle != null) {
            tracker.trackPlaylistItemStop(bundle.getString("track.param.CONTENT_NAME"));
        }
    }

    /**
     * Mirrors trackStartPodcastEpisode argument for argument, but ends in trackPlaylistItemPlay.
     */
    private void trackPlayPodcastEpisode(Bundle bundle) {
        if (bundle != null) {
            tracker.trackPlaylistItemPlay(bundle.getString("track.param.PARAM_CONTENT_GRANDPARENT_ID"),
                    bundle.getString("track.param.PARAM_CONTENT_PARENT_NAME"), bundle.getString("track.param.CONTENT_NAME"),
                    bundle.getString("track.param.CONTENT_ID"));
        }
    }

    /**
     * Selection sends three of the four episode extras; CONTENT_ID is not read here.
     */
    private void trackSelectPodcastsEpisode(Bundle bundle) {
        if (bundle != null) {
            tracker.trackPlaylistItemSelect(bundle.getString("track.param.PARAM_CONTENT_GRANDPARENT_ID"),
                    bundle.getString("track.param.PARAM_CONTENT_PARENT_NAME"), bundle.getString("track.param.CONTENT_NAME"));
        }
    }

    /**
     * The podcast detail view sends grandparent id, content name, id and publish date, and leaves
     * out the parent name that the episode helpers use.
     */
    private void trackViewPlaylistsDetail(Bundle bundle) {
        if (bundle != null) {
            tracker.trackPlaylistDetailView(bundle.getString("track.param.PARAM_CONTENT_GRANDPARENT_ID"),
                    bundle.getString("track.param.CONTENT_NAME"), bundle.getString("track.param.CONTENT_ID"),
                    bundle.getString("track.param.PUBLISH_DATE"));
        }
    }

    /**
     * The podcast list view is identified by ID and NAME and is recorded through
     * trackPlaylistsView.
     */
    private void trackViewPlaylistsList(Bundle bundle) {
        if (bundle != null) {
            tracker.trackPlaylistsView(bundle.getString("track.param.ID"), bundle.getString("track.param.NAME"));
        }
    }

    private void trackViewPlaylistsLanding() {
        tracker.trackPlaylistsLandingView();
    }

    /**
     * Sends ID and NAME; a missing key yields null in that position rather than skipping the call.
     */
    private void trackViewLast10Songs(Bundle bundle) {
        if (bundle != null) {
            tracker.trackLast10SongsView(bundle.getString("track.param.ID"), bundle.getString("track.param.NAME"));
        }
    }

    private void trackViewLast10SongsLanding() {
        tracker.trackLast10SongsLandingView();
    }

    private void trackViewContactUsLanding() {
        tracker.trackContactUsLandingView();
    }

    /**
     * The video playback helpers from here through trackVideoPlaybackPlay each forward only
     * CONTENT_NAME, to a tracker method matching the action.
     */
    private void trackVideoPlaybackCompleted(Bundle bundle) {
        if (bundle != null) {
            tracker.trackVideoPlaybackComplete(bundle.getString("track.param.CONTENT_NAME"));
        }
    }

    /**
     * Needs no bundle check because it reads no extras.
     */
    private void stopTrackVideoAtFixedPeriod() {
        tracker.stopTrackVideoAtFixedPeriod();
    }

    /**
     * Starts fixed-period video tracking from the content name alone; unlike the stream and
     * podcast versions, it passes no service client.
     */
    private void trackVideoAtFixedPeriod(Bundle bundle) {
        if (bundle != null) {
            tracker.trackVideoAtFixedPeriod(bundle.getString("track.param.CONTENT_NAME"));
        }
    }

    private void trackVideoPlaybackStart(Bundle bundle) {
        if (bundle != null) {
            tracker.trackVideoPlaybackStart(bundle.getString("track.param.CONTENT_NAME"));
        }
    }

    private void trackVideoPlaybackStop(Bundle bundle) {
        if (bundle != null) {
            tracker.trackVideoPlaybackStop(bundle.getString("track.param.CONTENT_NAME"));
        }
    }

    private void trackVideoPlaybackPlay(Bundle bundle) {
        if (bundle != null) {
            tracker.trackVideoPlaybackPlay(bundle.getString("track.param.CONTENT_NAME"));
        }
    }

    /**
     * Sends seven values, the most of the content-view helpers, including the URL and a duration
     * read with getInt, which becomes 0 when PARAM_ITEM_DURATION is absent.
     */
    private void trackViewVideo(Bundle bundle) {
        if (bundle != null) {
            tracker.trackVideoView(bundle.getString("track.param.PARAM_CONTENT_GRANDPARENT_ID"),
                    bundle.getString("track.param.PARAM_CONTENT_PARENT_NAME"), bundle.getString("track.param.CONTENT_NAME"),
                    bundle.getString("track.param.CONTENT_ID"), bundle.getString("track.param.PUBLISH_DATE"),
                    bundle.getString("track.param.PARAM_CONTENT_URL"), bundle.getInt("track.param.PARAM_ITEM_DURATION"));
        }
    }

    /**
     * VIEW_VIDEOS_LIST lands here and calls trackVideoAlbum, while VIEW_VIDEO_ALBUMS_LIST goes
     * through trackViewVideoAlbums to trackVideoAlbumView.
     */
    private void trackViewVideoAlbum(Bundle bundle) {
        if (bundle != null) {
            tracker.trackVideoAlbum(bundle.getString("track.param.PARAM_CONTENT_GRANDPARENT_ID"),
                    bundle.getString("track.param.CONTENT_NAME"), bundle.getString("track.param.CONTENT_ID"),
                    bundle.getString("track.param.PUBLISH_DATE"));
        }
    }

    /**
     * The video album list is identified by ID and NAME, like the other list-level views.
     */
    private void trackViewVideoAlbums(Bundle bundle) {
        if (bundle != null) {
            tracker.trackVideoAlbumView(bundle.getString("track.param.ID"), bundle.getString("track.param.NAME"));
        }
    }

    private void trackViewVideosLanding() {
        tracker.trackVideosLandingView();
    }

    /**
     * PARAM_ITEM_INDEX is read with getInt, so a bundle without it reports index 0, the same value
     * the tracker receives for an explicit 0.
     */
    private void trackViewPhotoOfIndex(Bundle bundle) {
        if (bundle != null) {
            tracker.trackIndexOfPhotoView(bundle.getString("track.param.PARAM_CONTENT_PARENT_NAME"),
                    bundle.getString("track.param.CONTENT_NAME"), bundle.getInt("track.param.PARAM_ITEM_INDEX"));
        }
    }

    /**
     * The previous and next photo helpers read the same two extras, parent name and content name,
     * and differ only in the tracker method they call.
     */
    private void trackPreviousPhotoView(Bundle bundle) {
        if (bundle != null) {
            tracker.trackPreviousPhotoView(bundle.getString("track.param.PARAM_CONTENT_PARENT_NAME"), bundle.getString("track.param.CONTENT_NAME"));
        }
    }

    private void trackNextPhotoView(Bundle bundle) {
        if (bundle != null) {
            tracker.trackNextPhotoView(bundle.getString("track.param.PARAM_CONTENT_PARENT_NAME"), bundle.getString("track.param.CONTENT_NAME"));
        }
    }

    /**
     * A single photo view sends grandparent id, parent name, content name, content id and publish
     * date.
     */
    private void trackViewPhoto(Bundle bundle) {
        if (bundle != null) {
            tracker.trackPhotoView(bundle.getString("track.param.PARAM_CONTENT_GRANDPARENT_ID"),
                    bundle.getString("track.param.PARAM_CONTENT_PARENT_NAME"), bundle.getString("track.param.CONTENT_NAME"),
                    bundle.getString("track.param.CONTENT_ID"), bundle.getString("track.param.PUBLISH_DATE"));
        }
    }

    /**
     * Reached from VIEW_PHOTOS_LIST. It reports the album's grandparent id, name, id and publish
     * date to trackPhotoAlbumDetailView.
     */
    private void trackViewPhotoAlbumDetail(Bundle bundle) {
        if (bundle != null) {
            tracker.trackPhotoAlbumDetailView(bundle.getString("track.param.PARAM_CONTENT_GRANDPARENT_ID"),
                    bundle.getString("track.param.CONTENT_NAME"), bundle.getString("track.param.CONTENT_ID"),
                    bundle.getString("track.param.PUBLISH_DATE"));
        }
    }

    /**
     * Reached from VIEW_PHOTO_ALBUMS_LIST, with ID and NAME.
     */
    private void trackViewPhotoAlbumList(Bundle bundle) {
        if (bundle != null) {
            tracker.trackPhotoAlbumView(bundle.getString("track.param.ID"), bundle.getString("track.param.NAME"));
        }
    }

    private void trackViewPhotoAlbumsLanding() {
        tracker.trackPhotoAlbumsLandingView();
    }

    /**
     * Reached from SELECT_FEED_ITEM; it and the expand helper below each send only CONTENT_NAME to
     * a feed-item tracker method.
     */
    private void trackNewsItemTapped(Bundle bundle) {
        if (bundle != null) {
            tracker.trackFeedItemTapped(bundle.getString("track.param.CONTENT_NAME"));
        }
    }

    private void trackExpandNewsItem(Bundle bundle) {
        if (bundle != null) {
            tracker.trackFeedItemExpanded(bundle.getString("track.param.CONTENT_NAME"));
        }
    }

    /**
     * The news item detail uses the parent name instead of the grandparent id that the event and
     * album detail helpers send.
     */
    private void trackViewNewsItemDetail(Bundle bundle) {
        if (bundle != null) {
            tracker.trackFeedItemsDetail(bundle.getString("track.param.PARAM_CONTENT_PARENT_NAME"),
                    bundle.getString("track.param.CONTENT_NAME"), bundle.getString("track.param.CONTENT_ID"),
                    bundle.getString("track.param.PUBLISH_DATE"));
        }
    }

    /**
     * VIEW_NEWS_LIST arrives here and calls trackFeedsDetailView with content name, id and publish
     * date.
     */
    private void trackViewNewsListDetails(Bundle bundle) {
        if (bundle != null) {
            tracker.trackFeedsDetailView(bundle.getString("track.param.CONTENT_NAME"), bundle.getString("track.param.CONTENT_ID"),
                    bundle.getString("track.param.PUBLISH_DATE"));
        }
    }

    private void trackViewNewsLanding() {
        tracker.trackFeedsLandingView();
    }

    /**
     * Event detail reads the same four keys, in the same order, as the photo album and video album
     * detail helpers.
     */
    private void trackViewEventDetails(Bundle bundle) {
        if (bundle != null) {
            tracker.trackEventsDetailView(bundle.getString("track.param.PARAM_CONTENT_GRANDPARENT_ID"),
                    bundle.getString("track.param.CONTENT_NAME"), bundle.getString("track.param.CONTENT_ID"),
                    bundle.getString("track.param.PUBLISH_DATE"));
        }
    }

    private void trackViewEventsList(Bundle bundle) {
        if (bundle != null) {
            tracker.trackEventsView(bundle.getString("track.param.ID"), bundle.getString("track.param.NAME"));
        }
    }

    private void trackViewEventsLanding() {
        tracker.trackEventsLandingView();
    }

    /**
     * Programme detail combines ID and NAME with CONTENT_NAME and CONTENT_ID, and sends no publish
     * date.
     */
    private void trackViewProgrammeDetail(Bundle bundle) {
        if (bundle != null) {
            tracker.trackProgrammesDetailView(bundle.getString("track.param.ID"), bundle.getString("track.param.NAME"),
                    bundle.getString("track.param.CONTENT_NAME"), bundle.getString("track.param.CONTENT_ID"));
        }
    }

    /**
     * Sends the VIEW_TYPE string together with ID and NAME to trackProgrammesViewType.
     */
    private void trackViewProgrammesViewType(Bundle bundle) {
        if (bundle != null) {
            tracker.trackProgrammesViewType(bundle.getString("track.param.ID"), bundle.getString("track.param.NAME"),
                    bundle.getString("track.param.VIEW_TYPE"));
        }
    }

    /**
     * The calendar-view and list-view helpers both read only VIEW_TYPE and differ only in the
     * tracker method called.
     */
    private void trackViewProgrammesCalendarView(Bundle bundle) {
        if (bundle != null) {
            tracker.trackProgrammesCalendarView(bundle.getString("track.param.VIEW_TYPE"));
        }
    }

    private void trackViewProgrammesListView(Bundle bundle) {
        if (bundle != null) {
            tracker.trackProgrammesListView(bundle.getString("track.param.VIEW_TYPE"));
        }
    }

    private void trackViewProgrammesList(Bundle bundle) {
        if (bundle != null) {
            tracker.trackProgrammesView(bundle.getString("track.param.ID"), bundle.getString("track.param.NAME"));
        }
    }

    private void trackViewProgrammesLanding() {
        tracker.trackProgrammesLandingView();
    }

    /**
     * DJ detail sends five strings: ID, NAME, content name, content id and publish date.
     */
    private void trackViewDJDetail(Bundle bundle) {
        if (bundle != null) {
            tracker.trackDJsDetailView(bundle.getString("track.param.ID"), bundle.getString("track.param.NAME"),
                    bundle.getString("track.param.CONTENT_NAME"), bundle.getString("track.param.CONTENT_ID"),
                    bundle.getString("track.param.PUBLISH_DATE"));
        }
    }

    private void trackViewDJsList(Bundle bundle) {
        if (bundle != null) {
            tracker.trackDJsView(bundle.getString("track.param.ID"), bundle.getString("track.param.NAME"));
        }
    }

    private void trackViewDJsLanding() {
        tracker.trackDJsLandingView();
    }

    /**
     * TRACKING_COUNT is read with getInt. For example, ID "7", NAME "Hits" and TRACKING_COUNT 2
     * give trackStreamPlayerProgress("7", "Hits", 2); without the count, 0 is sent.
     */
    private void trackStreamPlayerProgress(Bundle bundle) {
        if (bundle != null) {
            tracker.trackStreamPlayerProgress(bundle.getString("track.param.ID"), bundle.getString("track.param.NAME"),
                    bundle.getInt("track.param.TRACKING_COUNT"));
        }
    }

    /**
     * Like the podcast fixed-period helper, it also passes the
     * RadioactiveServiceClient.getInstance() result, here after the stream's ID and NAME.
     */
    private void trackStreamAtFixedPeriod(Bundle bundle) {
        if (bundle != null) {
            tracker.trackStreamPlayerAtFixedPeriod(bundle.getString("track.param.ID"), bundle.getString("track.param.NAME"),
                    RadioactiveServiceClient.getInstance());
        }
    }

    /**
     * The station selection is identified by ID and NAME.
     */
    private void trackSelectStation(Bundle bundle) {
        if (bundle != null) {
            tracker.trackStationSelected(bundle.getString("track.param.ID"), bundle.getString("track.param.NAME"));
        }
    }

    private void trackOpenStationsList() {
        tracker.trackStationsListView();
    }

    /**
     * The play, stop and start helpers each forward ID and NAME to the matching tracker method; a
     * null bundle records nothing.
     */
    private void trackPlaybackPlay(Bundle bundle) {
        if (bundle != null) {
            tracker.trackPlaybackPlay(bundle.getString("track.param.ID"), bundle.getString("track.param.NAME"));
        }
    }

    private void trackPlaybackStop(Bundle bundle) {
        if (bundle != null) {
            tracker.trackPlaybackStop(bundle.getString("track.param.ID"), bundle.getString("track.param.NAME"));
        }
    }

    private void trackPlaybackStart(Bundle bundle) {
        if (bundle != null) {
            tracker.trackPlaybackStart(bundle.getString("track.param.ID"), bundle.getString("track.param.NAME"));
        }
    }

    /**
     * Reads no extras and runs for any intent with the OPEN_APPLICATION action.
     */
    private void trackApplicationStart() {
        tracker.trackApplicationStart();
    }

    private void trackLoginScreenOpenScreen() {
        tracker.trackLoginScreenOpenScreen();
    }

    /**
     * Of the login helpers, only this one needs extras; it reads the BUTTON_NAME key.
     */
    private void trackLoginScreenButtonClick(Bundle bundle) {
        if (bundle != null) {
            tracker.trackLoginScreenButtonClick(bundle.getString("track.param.BUTTON_NAME"));
        }
    }

    private void trackLoginWithFacebook() {
        tracker.trackLoginWithFacebook();
    }
    /**
     * The set-alarm, home-landing and auto-play helpers all forward ID and NAME, and are skipped
     * when the intent has no extras.
     */
    private void trackSetAlarmView(Bundle bundle) {
        if (bundle != null) {
            tracker.trackSetAlarmView(bundle.getString("track.param.ID"), bundle.getString("track.param.NAME"));
        }
    }

    private void trackHomeLandingView(Bundle bundle) {
        if (bundle != null) {
            tracker.trackHomeLandingView(bundle.getString("track.param.ID"), bundle.getString("track.param.NAME"));
        }
    }

    /**
     * Sends three strings: ID, NAME and BUTTON_NAME, the same button key the login click uses.
     */
    private void trackPlayerButtonClick(Bundle bundle) {
        if (bundle != null) {
            tracker.trackPlayerButtonClick(bundle.getString("track.param.ID"), bundle.getString("track.param.NAME"), bundle.getString("track.param.BUTTON_NAME"));
        }
    }

    /**
     * Auto play is reported with the same ID and NAME pair as manual playback events.
     */
    private void trackAutoPlay(Bundle bundle) {
        if (bundle != null) {
            tracker.trackAutoPlay(bundle.getString("track.param.ID"), bundle.getString("track.param.NAME"));
        }
    }
}
