/*
 * Holds the fixed strings the tracking package uses as keys. Values starting with track.param.
 * label extra values attached to a tracking request. Values starting with track.action. name the
 * tracked event itself. Every constant is package-private, so only code in sg.vallavio.tracking
 * can name them. Senders and readers share these constants, so changing a value changes both sides
 * at once.
 */
package sg.vallavio.tracking;

/**
 * Only static constants are declared here. There is no state to construct or keep in step beyond
 * the string values themselves.
 */
public class TrackingAction {

    // params
    static final String PARAM_STATION_ID = "track.param.ID";
    /**
     * Like the station id key above, this key's value is generic, track.param.NAME, with nothing
     * about stations in the string.
     */
    static final String PARAM_STATION_NAME = "track.param.NAME";
    /**
     * Content keys are separate from the station keys, so station and content ids can travel in
     * the same request without clashing.
     */
    static final String PARAM_CONTENT_ID = "track.param.CONTENT_ID";
    static final String PARAM_CONTENT_NAME = "track.param.CONTENT_NAME";
    static final String PARAM_BUTTON_NAME = "track.param.BUTTON_NAME";
    static final String PARAM_PUBLISH_DATE = "track.param.PUBLISH_DATE";
    static final String PARAM_VIEW_TYPE  = "track.param.VIEW_TYPE";

    static final String PARAM_TRACKING_COUNT = "track.param.TRACKING_COUNT";
    /**
     * From here the values repeat PARAM_ inside the string, for example
     * track.param.PARAM_CONTENT_URL. A reader of the extra sees the value, not the field name.
     */
    static final String PARAM_CONTENT_PARENT_NAME = "track.param.PARAM_CONTENT_PARENT_NAME";
    static final String PARAM_CONTENT_GRANDPARENT_ID = "track.param.PARAM_CONTENT_GRANDPARENT_ID";
    static final String PARAM_CONTENT_URL = "track.param.PARAM_CONTENT_URL";
    static final String PARAM_ITEM_INDEX = "track.param.PARAM_ITEM_INDEX";

    static final String PARAM_VIDEO_PLAYED_PERCENTAGE = "track.param.PARAM_VIDEO_PLAYED_PERCENTAGE";
    static final String PARAM_VIDEO_PLAYED_SECS = "track.param.PARAM_VIDEO_PLAYED_SECS";
    static final String PARAM_ITEM_DURATION = "track.param.PARAM_ITEM_DURATION";

    // when user opens app
    static final String OPEN_APPLICATION = "track.action.OPEN_APPLICATION";

    // landing screen
    static final String OPEN_FEED_SCREEN = "track.action.OPEN_FEED_SCREEN";
    static final String OPEN_PROGRAMMES_SCREEN = "track.action.OPEN_PROGRAMMES_SCREEN";
    static final String OPEN_PHOTO_ALBUM_SCREEN = "track.action.OPEN_PHOTO_ALBUM_SCREEN";
    static final String OPEN_VIDEOS_SCREEN = "track.action.OPEN_VIDEOS_SCREEN";
    static final String OPEN_LAST10SONGS_SCREEN = "track.action.OPEN_LAST10SONGS_SCREEN";
    static final String OPEN_EVENT_SCREEN = "track.action.OPEN_EVENT_SCREEN";
    /**
     * Opening the contact screen has its own action here, separate from VIEW_CONTACT_LANDING
     * further down. A receiver matching one of them does not see the other.
     */
    static final String OPEN_CONTACT_US_SCREEN = "track.action.OPEN_CONTACT_US_SCREEN";
    static final String OPEN_PODCASTS_SCREEN = "track.action.OPEN_PODCASTS_SCREEN";
    static final String OPEN_DJS_SCREEN = "track.action.OPEN_DJS_SCREEN";

    // side menu
    static final String SELECT_SIDE_MENU_ITEM = "track.action.SELECT_SIDE_MENU_ITEM";

    static final String VIEW_STREAM_PLAYER = "track.action.VIEW_STREAM_PLAYER";
    static final String CLICK_PLAYER_BUTTON = "track.action.CLICK_PLAYER_BUTTON";
    static final String CLICK_LOGIN_BUTTON = "track.action.CLICK_LOGIN_BUTTON";
    static final String VIEW_LOGIN_SCREEN = "track.action.VIEW_LOGIN_SCREEN";
    static final String FACEBOOK_LOGIN = "track.action.FACEBOOK_LOGIN";
    static final String STREAM_PLAYER_PROGRESS = "track.action.STREAM_PLAYER_PROGRESS";
    static final String STREAM_AT_FIXED_PERIOD = "track.action.STREAM_AT_FIXED_PERIOD";
    static final String AUTO_PLAY = "track.action.AUTO_PLAY";

    /**
     * PLAY_PODCAST and PLAY_PODCAST_EPISODE further down are different strings. A receiver
     * matching one of them does not see the other.
     */
    static final String PLAY_PODCAST = "track.action.PLAY_PODCAST";

    static final String VIEW_NEXT_PHOTO = "track.action.VIEW_NEXT_PHOTO";
    static final String VIEW_PREVIOUS_PHOTO = "track.action.VIEW_PREVIOUS_PHOTO";
    static final String VIEW_INDEX_OF_PHOTO = "track.action.VIEW_INDEX_OF_PHOTO";

    static final String EXPAND_MINI_PLAYER = "track.action.EXPAND_MINI_PLAYER";

    // playback
    static final String PLAYBACK_START = "track.action.PLAYBACK_START";
    /**
     * The playback actions differ only by their last word, so matching on the whole value keeps
     * start, stop and play apart.
     */
    static final String PLAYBACK_STOP = "track.action.PLAYBACK_STOP";
    static final String PLAYBACK_PLAY = "track.action.PLAYBACK_PLAY";

    // when user go to stations
    static final String VIEW_STATIONS_LIST = "track.action.VIEW_STATIONS_LIST";

    // when user goto djs
    static final String VIEW_DJS_LANDING = "track.action.VIEW_DJS_LANDING";
    static final String VIEW_DJS_LIST = "track.action.VIEW_DJS_LIST";
    static final String VIEW_DJ_DETAIL = "track.action.VIEW_DJ_DETAIL";

    // when user goto last 10 songs
    static final String VIEW_LAST_10_SONGS_LANDING = "track.action.VIEW_LAST_10_SONGS_LANDING";
    static final String VIEW_LAST_10_SONGS = "track.action.VIEW_LAST_10_SONGS";

    // when user go to contacts
    static final String VIEW_CONTACT_LANDING = "track.action.VIEW_CONTACT_LANDING";
    static final String CLICK_CONTACT_US_BUTTON = "track.action.CLICK_CONTACT_US_BUTTON";
    static final String VIEW_CONTACT_DETAIL = "track.action.VIEW_CONTACT_DETAIL";

    // when user go to event
    static final String VIEW_EVENTS_LANDING = "track.action.VIEW_EVENTS_LANDING";
    static final String VIEW_EVENTS_LIST = "track.action.VIEW_EVENTS_LIST";
    static final String VIEW_EVENT_DETAIL = "track.action.VIEW_EVENT_DETAIL";

    // when user go to podcast
    static final String VIEW_PODCASTS_LANDING = "track.action.VIEW_PODCASTS_LANDING";
    static final String VIEW_PODCASTS_LIST = "track.action.VIEW_PODCASTS_LIST";
    static final String VIEW_PODCAST_DETAIL = "track.action.VIEW_PODCAST_DETAIL";

    static final String COMPLETED_PODCASTS_PLAYBACK = "track.action.COMPLETED_PODCASTS_PLAYBACK";
    static final String SELECT_PODCAST_EPISODE = "track.action.SELECT_PODCAST_EPISODE";
    static final String PODCAST_EPISODE_PROGRESS = "track.action.PODCAST_EPISODE_PROGRESS";
    static final String START_PODCAST_EPISODE = "track.action.START_PODCAST_EPISODE";
    /**
     * Podcast fixed-period tracking has one action string here. Video has separate start and stop
     * strings below.
     */
    static final String START_PODCAST_EPISODE_AT_FIXED_PERIOD = "track.action.START_PODCAST_EPISODE_AT_FIXED_PERIOD";
    static final String STOP_PODCAST_EPISODE = "track.action.STOP_PODCAST_EPISODE";
    static final String PLAY_PODCAST_EPISODE = "track.action.PLAY_PODCAST_EPISODE";

    // when user go to programme
    static final String VIEW_PROGRAMMES_LANDING = "track.action.VIEW_PROGRAMMES_LANDING";
    static final String VIEW_PROGRAMMES_LIST = "track.action.VIEW_PROGRAMMES_LIST";
    static final String VIEW_PROGRAMMES_DETAILS = "track.action.VIEW_PROGRAMMES_DETAILS";

    static final String PROGRAMMES_VIEW_TYPE = "track.action.PROGRAMMES_VIEW_TYPE";
    /**
     * VIEW_PROGRAMMES_LIST and VIEW_PROGRAMMES_LIST_VIEW differ only by a suffix, and
     * PROGRAMMES_VIEW_TYPE is a third value again. Each is matched separately.
     */
    static final String VIEW_PROGRAMMES_LIST_VIEW = "track.action.VIEW_PROGRAMMES_LIST_VIEW";
    static final String VIEW_PROGRAMMES_CALENDAR_VIEW = "track.action.VIEW_PROGRAMMES_CALENDAR_VIEW";

    // when user go to photo album
    static final String VIEW_PHOTO_ALBUMS_LANDING = "track.action.VIEW_PHOTO_ALBUMS_LANDING";
    static final String VIEW_PHOTO_ALBUMS_LIST = "track.action.VIEW_PHOTO_ALBUMS_LIST";
    static final String VIEW_PHOTOS_LIST = "track.action.VIEW_PHOTOS_LIST";
    static final String VIEW_PHOTO = "track.action.VIEW_PHOTO";

    // when user go to news
    static final String VIEW_NEWS_LANDING = "track.action.VIEW_NEWS_LANDING";
    static final String VIEW_NEWS_LIST = "track.action.VIEW_NEWS_LIST";
    static final String VIEW_NEWS_ITEM_DETAIL = "track.action.VIEW_NEWS_ITEM_DETAIL";
    /**
     * The feed item actions sit among the news actions, but their values use the word FEED, not
     * NEWS.
     */
    static final String SELECT_FEED_ITEM = "track.action.SELECT_FEED_ITEM";
    static final String EXPAND_FEED_ITEM = "track.action.EXPAND_FEED_ITEM";

    // when user go to videos
    static final String VIEW_VIDEOS_LANDING = "track.action.VIEW_VIDEOS_LANDING";
    static final String VIEW_VIDEOS_LIST = "track.action.VIEW_VIDEOS_LIST";
    static final String VIEW_VIDEO = "track.action.VIEW_VIDEO";
    /**
     * Video albums have their own list action next to the plain video list.
     */
    static final String VIEW_VIDEO_ALBUMS_LIST = "track.action.VIEW_VIDEO_ALBUMS_LIST";
    static final String PLAY_VIDEO = "track.action.PLAY_VIDEO";
    static final String STOP_VIDEO = "track.action.STOP_VIDEO";
    static final String START_VIDEO = "track.action.START_VIDEO";
    static final String COMPLETED_VIDEO_PLAYBACK = "track.action.COMPLETED_VIDEO_PLAYBACK";
    /**
     * Fixed-period video tracking uses a pair of actions, one to begin and one to end it.
     */
    static final String START_VIDEO_AT_FIXED_PERIOD = "track.action.START_VIDEO_AT_FIXED_PERIOD";
    static final String STOP_VIDEO_AT_FIXED_PERIOD = "track.action.STOP_VIDEO_AT_FIXED_PERIOD";

    /**
     * The alarm screen has a single view action.
     */
    static final String VIEW_SET_ALARM = "track.action.VIEW_SET_ALARM";

    // home
    static final String VIEW_HOME_LANDING_VIEW = "track.action.VIEW_HOME_LANDING";

    /**
     * This action is close in name to PARAM_VIDEO_PLAYED_PERCENTAGE, but one is an action
     * (track.action.) and the other a key (track.param.), so they cannot stand in for each other.
     */
    static final String VIDEO_VIEWED_PERCENTAGE = "track.action.VIDEO_VIEWED_PERCENTAGE";

}
