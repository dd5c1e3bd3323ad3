/*
 * Turns tracking calls into Android intents and hands each one to an IntentSink. A class
 * registered once through the static setter is the target of every intent, and until it is set,
 * each track method returns at once and nothing is sent. Each track method stamps a fixed action
 * string on a new intent, copies its arguments into extras under fixed "track.param." keys, and
 * passes the intent to the sink. Any code that reads these intents has to match the action and key
 * strings exactly.
 */
package sg.vallavio.tracking;

import android.content.Context;
import android.content.Intent;

import sg.vallavio.ErrorLogger;
import sg.vallavio.service.RadioactiveServiceClient;

/**
 * Turns each tracking event into an explicit intent addressed to the registered class and hands it
 * to the sink. It keeps no record of events between calls, so every method is independent and may
 * be called in any order once the target class is set.
 */
public class RATrackingServiceClient extends AbstractTracker {

    /**
     * Static, so a single setServiceClass call applies to every instance, including ones built
     * before the call. While it is null, every track method drops its event, and dropped events
     * are not queued or replayed once a class is set later.
     */
    private static Class serviceClass;
    /**
     * Where every built intent goes; this class only builds intents and leaves delivery to the
     * sink. It is assigned only in the constructor.
     */
    private IntentSink intentSink;

    /**
     * Uses a ServiceIntentSink built from the same context, so intents go to the default sink
     * unless the two-argument constructor is used.
     */
    public RATrackingServiceClient(Context context) {
        this(context, new ServiceIntentSink(context));
    }

    /**
     * Lets the caller choose the sink, for example one that records intents instead of delivering
     * them, while intent building stays the same.
     */
    public RATrackingServiceClient(Context context, IntentSink intentSink) {
        // Passes a lambda rather than an ErrorLogger instance, so a logger tagged
        // "RATrackingServiceClient" is created only when AbstractTracker invokes the supplier.
        super(context, () -> new ErrorLogger("RATrackingServiceClient"));
        this.intentSink = intentSink;
    }

    /**
     * Replaces the target for all instances at once; passing null turns every track method back
     * into a no-op.
     */
    public static void setServiceClass(Class serviceClass) {
        RATrackingServiceClient.serviceClass = serviceClass;
    }

    @Override
    public void trackApplicationStart() {
        // The guard runs before any intent is built, so createIntentWithAction never builds an
        // intent with no target class. Every track method below starts with the same check.
        if (serviceClass == null) {
            return;
        }
        // The action string is the only thing that tells the receiver which event this is. Events
        // with no arguments, like this one, carry no extras at all.
        Intent intent = createIntentWithAction("track.action.OPEN_APPLICATION");
        // The intent is handed off right after it is built and is not kept, so each event gets its
        // own new intent and extras from one call never carry into the next.
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackLoginScreenOpenScreen() {
        if (serviceClass == null) {
            return;
        }
        Intent intent = createIntentWithAction("track.action.VIEW_LOGIN_SCREEN");
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackLoginScreenButtonClick(String buttonName) {
        if (serviceClass == null) {
            return;
        }
        Intent intent = createIntentWithAction("track.action.CLICK_LOGIN_BUTTON");
        // The button name travels under the BUTTON_NAME key; a null name is stored as a null
        // extra, not skipped.
        intent.putExtra("track.param.BUTTON_NAME", buttonName);
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackLoginWithFacebook() {
        if (serviceClass == null) {
            return;
        }
        Intent intent = createIntentWithAction("track.action.FACEBOOK_LOGIN");
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackPlaybackStart(String id, String name) {
        if (serviceClass == null) {
            return;
        }
        // Playback events carry the same ID and NAME pair. Start, stop and play differ only in the
        // action string, so the receiver tells them apart by action alone.
        Intent intent = createIntentWithAction("track.action.PLAYBACK_START");
        intent.putExtra("track.param.ID", id);
        intent.putExtra("track.param.NAME", name);
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackPlaybackStop(String id, String name) {
        if (serviceClass == null) {
            return;
        }
        Intent intent = createIntentWithAction("track.action.PLAYBACK_STOP");
        intent.putExtra("track.param.ID", id);
        intent.putExtra("track.param.NAME", name);
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackPlaybackPlay(String id, String name) {
        if (serviceClass == null) {
            return;
        }
        Intent intent = createIntentWithAction("track.action.PLAYBACK_PLAY");
        intent.putExtra("track.param.ID", id);
        intent.putExtra("track.param.NAME", name);
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackPlayerButtonClick(String id, String name, String buttonName) {
        if (serviceClass == null) {
            return;
        }
        // This is the only event that puts BUTTON_NAME next to ID and NAME, so the receiver can
        // link a player button to the item being played.
        Intent intent = createIntentWithAction("track.action.CLICK_PLAYER_BUTTON");
        intent.putExtra("track.param.ID", id);
        intent.putExtra("track.param.NAME", name);
        intent.putExtra("track.param.BUTTON_NAME", buttonName);
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackAutoPlay(String id, String name) {
        if (serviceClass == null) {
            return;
        }
        // Uses its own AUTO_PLAY action, so automatic playback stays apart from a user-started
        // PLAYBACK_PLAY, even though both carry the same extras.
        Intent intent = createIntentWithAction("track.action.AUTO_PLAY");
        intent.putExtra("track.param.ID", id);
        intent.putExtra("track.param.NAME", name);
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackStationsListView() {
        if (serviceClass == null) {
            return;
        }
        Intent intent = createIntentWithAction("track.action.VIEW_STATIONS_LIST");
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackStationSelected(String id, String name) {
        if (serviceClass == null) {
            return;
        }
        // Selecting a station uses the same ID and NAME extras as playback events; only
        // SELECT_STATION marks it as a selection.
        Intent intent = createIntentWithAction("track.action.SELECT_STATION");
        intent.putExtra("track.param.ID", id);
        intent.putExtra("track.param.NAME", name);
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackStreamPlayerView() {
        if (serviceClass == null) {
            return;
        }
        Intent intent = createIntentWithAction("track.action.VIEW_STREAM_PLAYER");
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackStreamPlayerAtFixedPeriod(String id, String name, RadioactiveServiceClient radioactiveServiceClient) {
        if (serviceClass == null) {
            return;
        }
        // Sends only the action, id and name; the intent carries no counter, unlike
        // STREAM_PLAYER_PROGRESS below.
        Intent intent = createIntentWithAction("track.action.STREAM_AT_FIXED_PERIOD");
        intent.putExtra("track.param.ID", id);
        intent.putExtra("track.param.NAME", name);
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackStreamPlayerProgress(String id, String name, int trackingCount) {
        if (serviceClass == null) {
            return;
        }
        // Example: ("42", "Live", 3) sends STREAM_PLAYER_PROGRESS with ID "42", NAME "Live" and
        // TRACKING_COUNT stored as the int 3, so the receiver must read it as an int extra, not as
        // a string.
        Intent intent = createIntentWithAction("track.action.STREAM_PLAYER_PROGRESS");
        intent.putExtra("track.param.ID", id);
        intent.putExtra("track.param.NAME", name);
        intent.putExtra("track.param.TRACKING_COUNT", trackingCount);
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackDJsLandingView() {
        if (serviceClass == null) {
            return;
        }
        Intent intent = createIntentWithAction("track.action.VIEW_DJS_LANDING");
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackDJsView(String id, String name) {
        if (serviceClass == null) {
            return;
        }
        Intent intent = createIntentWithAction("track.action.VIEW_DJS_LIST");
        intent.putExtra("track.param.ID", id);
        intent.putExtra("track.param.NAME", name);
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackDJsDetailView(String id, String name, String contentName, String contentId, String publishDate) {
        if (serviceClass == null) {
            return;
        }
        // Five string extras; their put order does not matter because the receiver reads them by
        // key. contentId goes under CONTENT_ID and contentName under CONTENT_NAME, whatever their
        // order in the parameter list.
        Intent intent = createIntentWithAction("track.action.VIEW_DJ_DETAIL");
        intent.putExtra("track.param.ID", id);
        intent.putExtra("track.param.NAME", name);
        intent.putExtra("track.param.CONTENT_ID", contentId);
        intent.putExtra("track.param.CONTENT_NAME", contentName);
        intent.putExtra("track.param.PUBLISH_DATE", publishDate);
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackProgrammesLandingView() {
        if (serviceClass == null) {
            return;
        }
        Intent intent = createIntentWithAction("track.action.VIEW_PROGRAMMES_LANDING");
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackProgrammesView(String id, String name) {
        if (serviceClass == null) {
            return;
        }
        Intent intent = createIntentWithAction("track.action.VIEW_PROGRAMMES_LIST");
        intent.putExtra("track.param.ID", id);
        intent.putExtra("track.param.NAME", name);
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackProgrammesListView(String viewType) {
        if (serviceClass == null) {
            return;
        }
        // Only the view type is sent, with no ID or NAME, so the receiver learns the layout chosen
        // but not which list it applies to.
        Intent intent = createIntentWithAction("track.action.VIEW_PROGRAMMES_LIST_VIEW");
        intent.putExtra("track.param.VIEW_TYPE", viewType);
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackProgrammesCalendarView(String viewType) {
        if (serviceClass == null) {
            return;
        }
        // Same VIEW_TYPE key as the list-view event; the two are told apart only by their action
        // strings.
        Intent intent = createIntentWithAction("track.action.VIEW_PROGRAMMES_CALENDAR_VIEW");
        intent.putExtra("track.param.VIEW_TYPE", viewType);
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackProgrammesViewType(String id, String name, String viewType) {
        if (serviceClass == null) {
            return;
        }
        Intent intent = createIntentWithAction("track.action.PROGRAMMES_VIEW_TYPE");
        intent.putExtra("track.param.ID", id);
        intent.putExtra("track.param.NAME", name);
        // Sends ID, NAME and VIEW_TYPE in a single intent, unlike the two events above, which send
        // only the view type.
        intent.putExtra("track.param.VIEW_TYPE", viewType);
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackProgrammesDetailView(String id, String name, String contentName, String contentId) {
        if (serviceClass == null) {
            return;
        }
        Intent intent = createIntentWithAction("track.action.VIEW_PROGRAMMES_DETAILS");
        intent.putExtra("track.param.ID", id);
        intent.putExtra("track.param.NAME", name);
        intent.putExtra("track.param.CONTENT_NAME", contentName);
        intent.putExtra("track.param.CONTENT_ID", contentId);
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackEventsLandingView() {
        if (serviceClass == null) {
            return;
        }
        Intent intent = createIntentWithAction("track.action.VIEW_EVENTS_LANDING");
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackEventsView(String id, String name) {
        if (serviceClass == null) {
            return;
        }
        Intent intent = createIntentWithAction("track.action.VIEW_EVENTS_LIST");
        intent.putExtra("track.param.ID", id);
        intent.putExtra("track.param.NAME", name);
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackEventsDetailView(String grandParentId, String contentName, String contentId, String publishDate) {
        if (serviceClass == null) {
            return;
        }
        // Event detail uses the PARAM_CONTENT_GRANDPARENT_ID key instead of ID, and there is no
        // NAME extra, so a receiver must not expect the ID and NAME pair here.
        Intent intent = createIntentWithAction("track.action.VIEW_EVENT_DETAIL");
        intent.putExtra("track.param.PARAM_CONTENT_GRANDPARENT_ID", grandParentId);
        intent.putExtra("track.param.CONTENT_ID", contentId);
        intent.putExtra("track.param.CONTENT_NAME", contentName);
        intent.putExtra("track.param.PUBLISH_DATE", publishDate);
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackFeedsLandingView() {
        if (serviceClass == null) {
            return;
        }
        Intent intent = createIntentWithAction("track.action.VIEW_NEWS_LANDING");
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackFeedsDetailView(String title, String contentId, String publishDate) {
        if (serviceClass == null) {
            return;
        }
        // The title is stored under CONTENT_NAME; no ID or NAME extras are set for this action.
        Intent intent = createIntentWithAction("track.action.VIEW_NEWS_LIST");
        intent.putExtra("track.param.CONTENT_NAME", title);
        intent.putExtra("track.param.CONTENT_ID", contentId);
        intent.putExtra("track.param.PUBLISH_DATE", publishDate);
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackFeedItemsDetail(String detailTitle, String contentName, String contentId, String publishDate) {
        if (serviceClass == null) {
            return;
        }
        Intent intent = createIntentWithAction("track.action.VIEW_NEWS_ITEM_DETAIL");
        // The detail title is sent as the parent name, with the item's own name, id and publish
        // date beside it, so a receiver can group items under their feed.
        intent.putExtra("track.param.PARAM_CONTENT_PARENT_NAME", detailTitle);
        intent.putExtra("track.param.CONTENT_NAME", contentName);
        intent.putExtra("track.param.CONTENT_ID", contentId);
        intent.putExtra("track.param.PUBLISH_DATE", publishDate);
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackFeedItemExpanded(String name) {
        if (serviceClass == null) {
            return;
        }
        // Expanding and tapping a feed item send the same single CONTENT_NAME extra and differ
        // only in action.
        Intent intent = createIntentWithAction("track.action.EXPAND_FEED_ITEM");
        intent.putExtra("track.param.CONTENT_NAME", name);
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackFeedItemTapped(String name) {
        if (serviceClass == null) {
            return;
        }
        Intent intent = createIntentWithAction("track.action.SELECT_FEED_ITEM");
        intent.putExtra("track.param.CONTENT_NAME", name);
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackPhotoAlbumsLandingView() {
        if (serviceClass == null) {
            return;
        }
        Intent intent = createIntentWithAction("track.action.VIEW_PHOTO_ALBUMS_LANDING");
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackPhotoAlbumView(String id, String name) {
        if (serviceClass == null) {
            return;
        }
        Intent intent = createIntentWithAction("track.action.VIEW_PHOTO_ALBUMS_LIST");
        intent.putExtra("track.param.ID", id);
        intent.putExtra("track.param.NAME", name);
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackPhotoAlbumDetailView(String grandParentId, String contentName, String contentId, String publishDate) {
        if (serviceClass == null) {
            return;
        }
        // Album detail uses the same four keys as event detail: grandparent id, content name,
        // content id and publish date.
        Intent intent = createIntentWithAction("track.action.VIEW_PHOTOS_LIST");
        intent.putExtra("track.param.PARAM_CONTENT_GRANDPARENT_ID", grandParentId);
        intent.putExtra("track.param.CONTENT_NAME", contentName);
        intent.putExtra("track.param.CONTENT_ID", contentId);
        intent.putExtra("track.param.PUBLISH_DATE", publishDate);
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackPhotoView(String grandParentId, String parentName, String name, String id, String publishDate) {
        if (serviceClass == null) {
            return;
        }
        // Five string extras, the most of any photo event: grandparent id, parent name, photo
        // name, photo id and publish date.
        Intent intent = createIntentWithAction("track.action.VIEW_PHOTO");
        intent.putExtra("track.param.PARAM_CONTENT_GRANDPARENT_ID", grandParentId);
        intent.putExtra("track.param.PARAM_CONTENT_PARENT_NAME", parentName);
        intent.putExtra("track.param.CONTENT_NAME", name);
        intent.putExtra("track.param.CONTENT_ID", id);
        intent.putExtra("track.param.PUBLISH_DATE", publishDate);
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackNextPhotoView(String parentName, String contentName) {
        if (serviceClass == null) {
            return;
        }
        // Next and previous photo send identical extras; the direction is carried only by the
        // action string.
        Intent intent = createIntentWithAction("track.action.VIEW_NEXT_PHOTO");
        intent.putExtra("track.param.PARAM_CONTENT_PARENT_NAME", parentName);
        intent.putExtra("track.param.CONTENT_NAME", contentName);
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackPreviousPhotoView(String parentName, String contentName) {
        if (serviceClass == null) {
            return;
        }
        Intent intent = createIntentWithAction("track.action.VIEW_PREVIOUS_PHOTO");
        intent.putExtra("track.param.PARAM_CONTENT_PARENT_NAME", parentName);
        intent.putExtra("track.param.CONTENT_NAME", contentName);
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackIndexOfPhotoView(String parentName, String contentName, int index) {
        if (serviceClass == null) {
            return;
        }
        // Example: index 4 is stored as the int 4 under PARAM_ITEM_INDEX, alongside the parent and
        // content names.
        Intent intent = createIntentWithAction("track.action.VIEW_INDEX_OF_PHOTO");
        intent.putExtra("track.param.PARAM_CONTENT_PARENT_NAME", parentName);
        intent.putExtra("track.param.CONTENT_NAME", contentName);
        intent.putExtra("track.param.PARAM_ITEM_INDEX", index);
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackVideosLandingView() {
        if (serviceClass == null) {
            return;
        }
        Intent intent = createIntentWithAction("track.action.VIEW_VIDEOS_LANDING");
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackVideoAlbumView(String id, String name) {
        if (serviceClass == null) {
            return;
        }
        // Video album lists use the same ID and NAME pair as photo album lists, under a VIDEO
        // action.
        Intent intent = createIntentWithAction("track.action.VIEW_VIDEO_ALBUMS_LIST");
        intent.putExtra("track.param.ID", id);
        intent.putExtra("track.param.NAME", name);
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackVideoAlbum(String grandParentId, String contentName, String contentId, String publishDate) {
        if (serviceClass == null) {
            return;
        }
        // Same four-key shape as the photo album detail event, under VIEW_VIDEOS_LIST.
        Intent intent = createIntentWithAction("track.action.VIEW_VIDEOS_LIST");
        intent.putExtra("track.param.PARAM_CONTENT_GRANDPARENT_ID", grandParentId);
        intent.putExtra("track.param.CONTENT_NAME", contentName);
        intent.putExtra("track.param.CONTENT_ID", contentId);
        intent.putExtra("track.param.PUBLISH_DATE", publishDate);
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackVideoView(String grandParentId, String parentName, String contentName, String contentId, String publishDate, String url, int duration) {
        if (serviceClass == null) {
            return;
        }
        // Sends seven extras; all but duration are strings. Duration goes in as an int, so 120 is
        // stored as the int 120 under PARAM_ITEM_DURATION.
        Intent intent = createIntentWithAction("track.action.VIEW_VIDEO");
        intent.putExtra("track.param.PARAM_CONTENT_GRANDPARENT_ID", grandParentId);
        intent.putExtra("track.param.PARAM_CONTENT_PARENT_NAME", parentName);
        intent.putExtra("track.param.CONTENT_NAME", contentName);
        intent.putExtra("track.param.CONTENT_ID", contentId);
        intent.putExtra("track.param.PUBLISH_DATE", publishDate);
        intent.putExtra("track.param.PARAM_CONTENT_URL", url);
        intent.putExtra("track.param.PARAM_ITEM_DURATION", duration);
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackVideoPlaybackPlay(String contentName) {
        if (serviceClass == null) {
            return;
        }
        // The video playback events from here to COMPLETED_VIDEO_PLAYBACK each send only the
        // content name; the receiver tells play, stop, start, fixed-period and completion apart by
        // action.
        Intent intent = createIntentWithAction("track.action.PLAY_VIDEO");
        intent.putExtra("track.param.CONTENT_NAME", contentName);
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackVideoPlaybackStop(String contentName) {
        if (serviceClass == null) {
            return;
        }
        Intent intent = createIntentWithAction("track.action.STOP_VIDEO");
        intent.putExtra("track.param.CONTENT_NAME", contentName);
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackVideoPlaybackStart(String contentName) {
        if (serviceClass == null) {
            return;
        }
        Intent intent = createIntentWithAction("track.action.START_VIDEO");
        intent.putExtra("track.param.CONTENT_NAME", contentName);
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackVideoAtFixedPeriod(String contentName) {
        if (serviceClass == null) {
            return;
        }
        // Starts the fixed-period video event; STOP_VIDEO_AT_FIXED_PERIOD below is its matching
        // stop.
        Intent intent = createIntentWithAction("track.action.START_VIDEO_AT_FIXED_PERIOD");
        intent.putExtra("track.param.CONTENT_NAME", contentName);
        intentSink.handleIntent(intent);
    }

    @Override
    public void stopTrackVideoAtFixedPeriod() {
        if (serviceClass == null) {
            return;
        }
        // Carries no content name, so the stop event cannot say which video it refers to; the
        // receiver has only the action.
        Intent intent = createIntentWithAction("track.action.STOP_VIDEO_AT_FIXED_PERIOD");
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackVideoPlaybackComplete(String contentName) {
        if (serviceClass == null) {
            return;
        }
        // Completion is sent as its own action rather than as STOP_VIDEO, so the receiver can tell
        // a finished video from a stopped one.
        Intent intent = createIntentWithAction("track.action.COMPLETED_VIDEO_PLAYBACK");
        intent.putExtra("track.param.CONTENT_NAME", contentName);
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackContactUsLandingView() {
        if (serviceClass == null) {
            return;
        }
        Intent intent = createIntentWithAction("track.action.VIEW_CONTACT_LANDING");
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackLast10SongsLandingView() {
        if (serviceClass == null) {
            return;
        }
        // Landing views send no extras, while the matching VIEW_LAST_10_SONGS event below carries
        // ID and NAME.
        Intent intent = createIntentWithAction("track.action.VIEW_LAST_10_SONGS_LANDING");
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackLast10SongsView(String id, String name) {
        if (serviceClass == null) {
            return;
        }
        Intent intent = createIntentWithAction("track.action.VIEW_LAST_10_SONGS");
        intent.putExtra("track.param.ID", id);
        intent.putExtra("track.param.NAME", name);
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackPlaylistsLandingView() {
        if (serviceClass == null) {
            return;
        }
        // The playlist methods from here on send actions with PODCAST in their names, so a
        // receiver has to listen for those strings, not PLAYLIST ones.
        Intent intent = createIntentWithAction("track.action.VIEW_PODCASTS_LANDING");
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackPlaylistsView(String id, String name) {
        if (serviceClass == null) {
            return;
        }
        Intent intent = createIntentWithAction("track.action.VIEW_PODCASTS_LIST");
        intent.putExtra("track.param.ID", id);
        intent.putExtra("track.param.NAME", name);
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackPlaylistDetailView(String grandParentId, String parentName, String parentId, String publishDate) {
        if (serviceClass == null) {
            return;
        }
        // Sends the parent name and parent id under the content keys, next to the grandparent id
        // and publish date.
        Intent intent = createIntentWithAction("track.action.VIEW_PODCAST_DETAIL");
        intent.putExtra("track.param.PARAM_CONTENT_GRANDPARENT_ID", grandParentId);
        intent.putExtra("track.param.CONTENT_NAME", parentName);
        intent.putExtra("track.param.CONTENT_ID", parentId);
        intent.putExtra("track.param.PUBLISH_DATE", publishDate);
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackPlaylistItemSelect(String contentPartent, String contentName, String contentId) {
        if (serviceClass == null) {
            return;
        }
        Intent intent = createIntentWithAction("track.action.SELECT_PODCAST_EPISODE");
        intent.putExtra("track.param.PARAM_CONTENT_GRANDPARENT_ID", contentPartent);
        intent.putExtra("track.param.PARAM_CONTENT_PARENT_NAME", contentName);
        intent.putExtra("track.param.CONTENT_NAME", contentId);
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackPlaylistItemPlay(String contentPartent, String contentParentName, String contentName, String contentId) {
        if (serviceClass == null) {
            return;
        }
        // Sends four string extras: grandparent id, parent name, content name and content id.
        Intent intent = createIntentWithAction("track.action.PLAY_PODCAST_EPISODE");
        intent.putExtra("track.param.PARAM_CONTENT_GRANDPARENT_ID", contentPartent);
        intent.putExtra("track.param.PARAM_CONTENT_PARENT_NAME", contentParentName);
        intent.putExtra("track.param.CONTENT_NAME", contentName);
        intent.putExtra("track.param.CONTENT_ID", contentId);
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackPlaylistItemStop(String contentName) {
        if (serviceClass == null) {
            return;
        }
        Intent intent = createIntentWithAction("track.action.STOP_PODCAST_EPISODE");
        // Stopping sends only the content name, unlike PLAY_PODCAST_EPISODE above, which sends
        // four extras.
        intent.putExtra("track.param.CONTENT_NAME", contentName);
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackPlaylistItemStart(String grandParentId, String parentName, String name, String parentId) {
        if (serviceClass == null) {
            return;
        }
        Intent intent = createIntentWithAction("track.action.START_PODCAST_EPISODE");
        intent.putExtra("track.param.PARAM_CONTENT_GRANDPARENT_ID", grandParentId);
        intent.putExtra("track.param.PARAM_CONTENT_PARENT_NAME", parentName);
        intent.putExtra("track.param.CONTENT_NAME", name);
        intent.putExtra("track.param.CONTENT_ID", parentId);
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackPlaylistItemAtFixedPeriod(String contentName, RadioactiveServiceClient radioactiveServiceClient) {
        if (serviceClass == null) {
            return;
        }
        // Sends only the content name under the fixed-period action for podcast episodes.
        Intent intent = createIntentWithAction("track.action.START_PODCAST_EPISODE_AT_FIXED_PERIOD");
        intent.putExtra("track.param.CONTENT_NAME", contentName);
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackPlaylistItemProgress(String contentName, int trackingCount) {
        if (serviceClass == null) {
            return;
        }
        // Example: ("Ep 1", 2) sends PODCAST_EPISODE_PROGRESS with CONTENT_NAME "Ep 1" and
        // TRACKING_COUNT as the int 2. It uses the same count key as the stream progress event.
        Intent intent = createIntentWithAction("track.action.PODCAST_EPISODE_PROGRESS");
        intent.putExtra("track.param.CONTENT_NAME", contentName);
        intent.putExtra("track.param.TRACKING_COUNT", trackingCount);
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackPlaylistItemComplete(String contentName) {
        if (serviceClass == null) {
            return;
        }
        // The completion action has a plural PODCASTS, unlike the episode actions above, and the
        // receiver must match it letter for letter.
        Intent intent = createIntentWithAction("track.action.COMPLETED_PODCASTS_PLAYBACK");
        intent.putExtra("track.param.CONTENT_NAME", contentName);
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackPodcastPlayed(String name) {
        if (serviceClass == null) {
            return;
        }
        // A separate PLAY_PODCAST action with only a name, apart from the episode-level
        // PLAY_PODCAST_EPISODE.
        Intent intent = createIntentWithAction("track.action.PLAY_PODCAST");
        intent.putExtra("track.param.CONTENT_NAME", name);
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackSideMenuSelectedItem(String name) {
        if (serviceClass == null) {
            return;
        }
        // The chosen menu entry goes under CONTENT_NAME; there is no ID key.
        Intent intent = createIntentWithAction("track.action.SELECT_SIDE_MENU_ITEM");
        intent.putExtra("track.param.CONTENT_NAME", name);
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackContactUsDetailView(String id, String name) {
        if (serviceClass == null) {
            return;
        }
        Intent intent = createIntentWithAction("track.action.VIEW_CONTACT_DETAIL");
        intent.putExtra("track.param.ID", id);
        intent.putExtra("track.param.NAME", name);
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackEventOpenScreen() {
        if (serviceClass == null) {
            return;
        }
        // The open-screen events from here to OPEN_LAST10SONGS_SCREEN carry no extras; each one is
        // identified only by its action.
        Intent intent = createIntentWithAction("track.action.OPEN_EVENT_SCREEN");
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackFeedOpenScreen() {
        if (serviceClass == null) {
            return;
        }
        Intent intent = createIntentWithAction("track.action.OPEN_FEED_SCREEN");
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackPhotoAlbumOpenScreen() {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.OPEN_PHOTO_ALBUM_SCREEN");
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackVideosOpenScreen() {
        if (serviceClass == null) {
            return;
        }

        Intent intent = createIntentWithAction("track.action.OPEN_VIDEOS_SCREEN");
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackPodcastsOpenScreen() {
        if (serviceClass == null) {
            return;
        }
        Intent intent = createIntentWithAction("track.action.OPEN_PODCASTS_SCREEN");
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackContactUsOpenScreen() {
        if (serviceClass == null) {
            return;
        }
        Intent intent = createIntentWithAction("track.action.OPEN_CONTACT_US_SCREEN");
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackDJsOpenScreen() {
        if (serviceClass == null) {
            return;
        }
        Intent intent = createIntentWithAction("track.action.OPEN_DJS_SCREEN");
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackProgrammesOpenScreen() {
        if (serviceClass == null) {
            return;
        }
        Intent intent = createIntentWithAction("track.action.OPEN_PROGRAMMES_SCREEN");
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackLast10SongsOpenScreen() {
        if (serviceClass == null) {
            return;
        }
        // This action is spelled LAST10SONGS with no underscores, unlike the VIEW_LAST_10_SONGS
        // actions above.
        Intent intent = createIntentWithAction("track.action.OPEN_LAST10SONGS_SCREEN");
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackContactUsButtonClick(String buttonName) {
        if (serviceClass == null) {
            return;
        }
        Intent intent = createIntentWithAction("track.action.CLICK_CONTACT_US_BUTTON");
        // The button name goes under CONTENT_NAME here, not under BUTTON_NAME as in the login
        // button event, so a receiver reading contact-us clicks must use the content-name key.
        intent.putExtra("track.param.CONTENT_NAME", buttonName);
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackMiniPlayerExpanded(String id, String name) {
        if (serviceClass == null) {
            return;
        }

        // Uses the same ID and NAME pair as the playback events, so the expanded player can be
        // tied to the item that was playing.
        Intent intent = createIntentWithAction("track.action.EXPAND_MINI_PLAYER");
        intent.putExtra("track.param.ID", id);
        intent.putExtra("track.param.NAME", name);
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackXPercentOfVideoPlayed(String parentName, String contentName, String contentUrl, String categoryId, int duration,
                                              String publishDate, int secondsPlayed, int percentagePlayed) {
        if (serviceClass == null) {
            return;
        }

        // Sends eight extras, three of them ints: duration, seconds played and percentage played.
        // The percentage arrives already computed and is passed on unchanged, so 30 seconds of a
        // 120-second video comes in as 25 and is stored as the int 25.
        Intent intent = createIntentWithAction("track.action.VIDEO_VIEWED_PERCENTAGE");
        intent.putExtra("track.param.PARAM_CONTENT_PARENT_NAME", parentName);
        intent.putExtra("track.param.CONTENT_NAME", contentName);
        intent.putExtra("track.param.PARAM_CONTENT_URL", contentUrl);
        intent.putExtra("track.param.CONTENT_ID", categoryId);
        intent.putExtra("track.param.PARAM_ITEM_DURATION", duration);
        intent.putExtra("track.param.PUBLISH_DATE", publishDate);
        intent.putExtra("track.param.PARAM_VIDEO_PLAYED_SECS", secondsPlayed);
        intent.putExtra("track.param.PARAM_VIDEO_PLAYED_PERCENTAGE", percentagePlayed);
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackSetAlarmView(String id, String name) {
        if (serviceClass == null) {
            return;
        }

        // Sends the alarm screen with the same ID and NAME pair as station events.
        Intent intent = createIntentWithAction("track.action.VIEW_SET_ALARM");
        intent.putExtra("track.param.ID", id);
        intent.putExtra("track.param.NAME", name);
        intentSink.handleIntent(intent);
    }

    @Override
    public void trackHomeLandingView(String id, String name) {
        if (serviceClass == null) {
            return;
        }
        // Unlike the other landing views, the home landing carries ID and NAME extras.
        Intent intent = createIntentWithAction("track.action.VIEW_HOME_LANDING");
        intent.putExtra("track.param.ID", id);
        intent.putExtra("track.param.NAME", name);
        intentSink.handleIntent(intent);
    }

    /**
     * Builds the target-addressed intent shared by every track method. It reads the static
     * serviceClass directly, so callers must check it for null first, as each track method does.
     */
    private Intent createIntentWithAction(String action) {
        // Naming the class makes this an explicit intent, sent only to that component. The context
        // comes from AbstractTracker through getContext.
        Intent intent = new Intent(getContext(), serviceClass);
        // Sets the action after construction; the extras added by callers go onto this same intent
        // before it reaches the sink.
        intent.setAction(action);
        return intent;
    }
}
