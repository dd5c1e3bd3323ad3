/*
 * Sends the app's analytics events to Google Tag Manager and Adobe Audience Manager, building on
 * the LaylioTracker base class. A typical track method sends one Tag Manager event through
 * trackGTM and then calls pushAdobeTag. Screen openings use the event "openScreen" with empty
 * category, action and label; user actions use "userAction". Radio and podcast progress is handed
 * to PeriodicTrackingService through start intents driven by player state changes. Video progress
 * runs on a Timer held here, with trackingCount and timer shared by trackVideoAtFixedPeriod, its
 * TimerTask and stopTrackVideoAtFixedPeriod.
 */
package sg.vallavio.laylio.tracking;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.adobe.mobile.AudienceManager;
import com.adobe.mobile.Config;
import com.crashlytics.android.Crashlytics;
import com.briletro.sdk.publisher.BriletroPublisher;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import rx.Subscription;
import sg.vallavio.audio.PlayerState;
import sg.vallavio.laylio.AdvertisingIdHelper;
import sg.vallavio.laylio.R;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.common.tracking.LaylioTracker;
import sg.vallavio.service.RadioactiveServiceClient;

public class Tracker extends LaylioTracker {

  public static final String CONTAINER_ID = "GTM-XXXXXX";
  public static final String ADOBE_DPID = "20914";
  /**
   * Five minutes in milliseconds; the progress labels multiply the count by 5 to match it.
   */
  private static final long TRACKING_PERIOD = 1000 * 60 * 5;

  /**
   * Every trackGTM event is pushed here; it is taken from tagManager after the container load
   * request.
   */
  private final DataLayer dataLayer;
  private final TagManager tagManager;
  /**
   * Counts video timer ticks; it is shared with the timer thread and reset only by
   * stopTrackVideoAtFixedPeriod.
   */
  private int trackingCount = 0;
  private AdvertisingIdHelper helper;
  /**
   * Held so a new fixed-period call or stopTrackVideoAtFixedPeriod can cancel the running Timer.
   */
  private Timer timer;
  /**
   * Kept so the next fixed-period call can unsubscribe the earlier player-state listener; the
   * radio and podcast subscriptions are separate, so replacing one leaves the other active.
   */
  private Subscription radioStateSubscription;
  private Subscription podcastStateSubscription;

  public Tracker(Context context) {
    super(context);

    tagManager = TagManager.getInstance(context);
    tagManager.setVerboseLoggingEnabled(true);

    // Loads the container by id, with the raw resource as the default container the library can
    // fall back to.
    tagManager.loadContainerPreferNonDefault(CONTAINER_ID, R.raw.gtm_5jgh74);

    dataLayer = tagManager.getDataLayer();

    //Adobe Tracking
    Config.setContext(context);
    Config.setDebugLogging(true);

    // Supplies the advertising id that pushAdobeTag registers with Audience Manager.
    helper = new AdvertisingIdHelper(context);
  }

  /**
   * Builds one data layer event from the five arguments plus the app user id stored in the
   * "appUserIdPrefs" preferences; an unset id is sent as an empty string. For example,
   * trackLoginScreenOpenScreen pushes event openScreen, screenName Login and empty category,
   * action and label.
   */
  private void trackGTM(String event, String screenName, String eventCategory, String eventAction, String eventLabel) {
    String appUserId = getContext().getSharedPreferences("appUserIdPrefs", Context.MODE_PRIVATE).getString("appUserId", "");

    Map<String, Object> map = new HashMap();
    map.clear();
    map.put("event", event);
    map.put("screenName", screenName);
    map.put("eventCategory", eventCategory);
    map.put("eventAction", eventAction);
    map.put("eventLabel", eventLabel);
    map.put("appUserId", appUserId);

    dataLayer.push(map);

    // dispatch sends queued hits now instead of waiting for the library's periodic dispatch.
    tagManager.dispatch();
  }

  /**
   * Sends an Audience Manager signal carrying the app name as context data. Before that, it
   * subscribes to the advertising id so each emitted id is set as the DPUUID under the fixed
   * ADOBE_DPID. The signal's response is ignored.
   */
  private void pushAdobeTag() {
    Map<String, Object> contextDataMap = new HashMap<String, Object>();
    contextDataMap.put("android_app_name", getContext().getResources().getString(R.string.app_name));

    helper.getAdIdObservable
        ()
        .subscribe(new CrashlyticsLoggingSubscriber<String>() {
          @Override
          public void onNext(String adId) {
            AudienceManager.setDpidAndDpuuid(ADOBE_DPID, adId);
          }
        });

    AudienceManager.signalWithData(contextDataMap, new AudienceManager.AudienceManagerCallback<Map<String, Object>>() {
      @Override
      public void call(Map<String, Object> response) {
      }
    });
  }

  @Override
  public void trackApplicationStart() {
    // BriletroPublisher starts only when both fine and coarse location are granted; with either
    // missing the method does nothing. Any exception from init or start is logged to Crashlytics
    // rather than thrown.
    if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
      ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
      try {
        BriletroPublisher.getInstance().init(getContext(), true, "PRODUCTION");
        BriletroPublisher.getInstance().start(getContext());
      }
      catch (Exception e) {
        Crashlytics.logException(e);
      }
    }
  }

  @Override
  public void trackLoginScreenOpenScreen() {
    trackGTM("openScreen", "Login", "", "", "");
    pushAdobeTag();
  }

  @Override
  public void trackLoginScreenButtonClick(String eventLabel) {
    trackGTM("userAction", "Login", "Login", "Login Form Click", eventLabel);
    pushAdobeTag();
  }

  /**
   * Unlike trackPlaybackStart and trackPlaybackStop, this does not call the base implementation;
   * only the tags are sent.
   */
  @Override
  public void trackPlaybackPlay(String stationId, String stationName) {
    trackGTM("userAction", "Player", "Player", "Radio Play", stationName);
    pushAdobeTag();
  }

  @Override
  public void trackPlaybackStart(String stationId, String stationName) {
    super.trackPlaybackStart(stationId, stationName);

    trackGTM("userAction", "Player", "Player", "Radio Start", stationName);
    pushAdobeTag();
  }

  @Override
  public void trackPlaybackStop(String stationId, String stationName) {
    super.trackPlaybackStop(stationId, stationName);

    trackGTM("userAction", "Player", "Player", "Radio Stop", stationName);
    pushAdobeTag();
  }

  @Override
  public void trackStreamPlayerView() {
    super.trackStreamPlayerView();

    trackGTM("openScreen", "Player", "", "", "");
    pushAdobeTag();
  }

  /**
   * Hands radio progress timing to PeriodicTrackingService. Each distinct player state sets the
   * "Player State" extra on the same intent and starts the service again. The extra keys must
   * match the ones the service reads.
   */
  @Override
  public void trackStreamPlayerAtFixedPeriod(String radioStation, String selectedStationName, RadioactiveServiceClient radioactiveServiceClient) {
    Intent intent = new Intent(getContext(), PeriodicTrackingService.class);
    intent.putExtra("Select Station Name", selectedStationName);

    // Unsubscribing first keeps one radio listener; without it each call would add another service
    // start per state change.
    if (radioStateSubscription != null) {
      radioStateSubscription.unsubscribe();
    }
    // distinctUntilChanged skips repeats, e.g. PLAYING, PLAYING, PAUSED starts the service twice,
    // not three times.
    radioStateSubscription = radioactiveServiceClient.getPlayerStateObservable().distinctUntilChanged().subscribe(new CrashlyticsLoggingSubscriber<PlayerState>() {
      @Override
      public void onNext(PlayerState playerState) {
        // The same Intent object is reused, so each start replaces only its Player State extra and
        // keeps the station name.
        intent.putExtra("Player State", playerState.toString());

        getContext().startService(intent);
      }
    });

    pushAdobeTag();
  }

  @Override
  public void trackStreamPlayerProgress(String radioStation, String selectedStationName, int trackingCount) {
    // A count of zero or below sends nothing; a count of 3 sends the action "Radio Progress 15
    // minutes" with the station name as label.
    if(trackingCount > 0) {
      trackGTM("userAction", "Player", "Player", "Radio Progress " + trackingCount * 5 + " minutes", selectedStationName);
    }
  }

  @Override
  public void trackStationsListView() {
    trackGTM("openScreen", "Stations", "", "", "");
    pushAdobeTag();
  }

  @Override
  public void trackStationSelected(String stationId, String selectedStationName) {
    super.trackStationSelected(stationId, selectedStationName);

    trackGTM("userAction", "Stations", "Stations", "Station Select", selectedStationName);
    pushAdobeTag();
  }

  @Override
  public void trackSideMenuSelectedItem(String selectedItemName) {
    super.trackSideMenuSelectedItem(selectedItemName);

    // Sent with an empty screen name, unlike the other user actions here.
    trackGTM("userAction", "", "Side Menu", "Side Menu Click", selectedItemName);
    pushAdobeTag();
  }

  @Override
  public void trackDJsLandingView() {
    super.trackDJsLandingView();

    trackGTM("openScreen", "Djs", "", "", "");
    pushAdobeTag();
  }

  @Override
  public void trackDJsView(String DjId, String DjName) {
    super.trackDJsView(DjId, DjName);

    trackGTM("userAction", "Djs", "DJs", "DJ Station Select", DjName);
    pushAdobeTag();
  }

  /**
   * Only the base tracker records this view; no Tag Manager event or Adobe tag is sent.
   */
  @Override
  public void trackDJsDetailView(String DjId, String DjName, String RadioStation, String Day, String Time) {
    super.trackDJsDetailView(DjId, DjName, RadioStation, Day, Time);
  }

  @Override
  public void trackProgrammesLandingView() {
    super.trackProgrammesLandingView();

    trackGTM("openScreen", "Shows", "", "", "");
    pushAdobeTag();
  }

  /**
   * Does not call the base implementation; the radio station is the label.
   */
  @Override
  public void trackProgrammesView(String ProgrammeId, String RadioStation) {
    trackGTM("userAction", "Shows", "Shows", "Show Station Select", RadioStation);
    pushAdobeTag();
  }

  @Override
  public void trackProgrammesListView(String RadioStation) {
    trackGTM("userAction", "Shows", "Shows", "Show View Change", RadioStation);
    pushAdobeTag();
  }

  /**
   * Sends the same action as trackProgrammesListView, so both view changes look alike in Tag
   * Manager.
   */
  @Override
  public void trackProgrammesCalendarView(String RadioStation) {
    trackGTM("userAction", "Shows", "Shows", "Show View Change", RadioStation);
    pushAdobeTag();
  }

  @Override
  public void trackProgrammesDetailView(String ProgrammeId, String ProgrammeName, String RadioStation, String DjName) {
    super.trackProgrammesDetailView(ProgrammeId, ProgrammeName, RadioStation, DjName);

    trackGTM("userAction", "Shows", "Shows", "Show Select", RadioStation);
    pushAdobeTag();
  }

  @Override
  public void trackEventsLandingView() {
    super.trackEventsLandingView();

    trackGTM("openScreen", "Events", "", "", "");
    pushAdobeTag();
  }

  /**
   * Forwards to the base tracker only; no tag is sent.
   */
  @Override
  public void trackEventsView(String eventId, String eventName) {
    super.trackEventsView(eventId, eventName);
  }

  @Override
  public void trackEventsDetailView(String eventId, String eventTitle, String feedCategoryId, String feedCategoryName) {
    super.trackEventsDetailView(eventId, eventTitle, feedCategoryId, feedCategoryName);

    trackGTM("userAction", "Events", "Events", "Event Select", eventTitle);
    pushAdobeTag();
  }

  @Override
  public void trackFeedsLandingView() {
    super.trackFeedsLandingView();
    trackGTM("openScreen", "News", "", "", "");
    pushAdobeTag();
  }

  @Override
  public void trackFeedsDetailView(String feedCategoryId, String feedCategoryName, String feedItemId) {
    super.trackFeedsDetailView(feedCategoryId, feedCategoryName, feedItemId);
    // The label is the category id, while trackFeedItemsDetail labels with the category name.
    trackGTM("userAction", "News", "News", "News Category Select", feedCategoryId);
    pushAdobeTag();
  }

  @Override
  public void trackFeedItemsDetail(String feedCategoryId, String feedCategoryName, String feedItemId, String feedItemTitle) {
    super.trackFeedItemsDetail(feedCategoryId, feedCategoryName, feedItemId, feedItemTitle);

    trackGTM("userAction", "News", "News", "News Article Select", feedCategoryName);
    pushAdobeTag();
  }

  @Override
  public void trackPhotoAlbumsLandingView() {
    super.trackPhotoAlbumsLandingView();

    trackGTM("openScreen", "Photo Gallery", "", "", "");
    pushAdobeTag();
  }

  /**
   * Forwards to the base tracker only; no tag is sent.
   */
  @Override
  public void trackPhotoAlbumView(String photoAlbumId, String photoAlbumName) {
    super.trackPhotoAlbumView(photoAlbumId, photoAlbumName);
  }

  /**
   * Sends two Tag Manager events, a category select and a gallery select, both labelled with the
   * album name, then one Adobe tag.
   */
  @Override
  public void trackPhotoAlbumDetailView(String photoAlbumId, String photoAlbumName, String feedCategoryId, String feedCategoryName) {
    super.trackPhotoAlbumDetailView(photoAlbumId, photoAlbumName, feedCategoryId, feedCategoryName);

    trackGTM("userAction", "Photo Gallery", "Photo Gallery", "Photo Gallery Category Select", photoAlbumName);
    trackGTM("userAction", "Photo Gallery", "Photo Gallery", "Photo Gallery Select", photoAlbumName);
    pushAdobeTag();
  }

  @Override
  public void trackNextPhotoView(String photoAlbumName, String feedItemCaption) {
    trackGTM("userAction", "Photo Gallery", "Photo Gallery", "Photo Gallery Next", photoAlbumName);
    pushAdobeTag();
  }

  @Override
  public void trackPreviousPhotoView(String photoAlbumName, String feedItemCaption) {
    trackGTM("userAction", "Photo Gallery", "Photo Gallery", "Photo Gallery Previous", photoAlbumName);
    pushAdobeTag();
  }

  /**
   * The index goes into the action text as given, e.g. index 4 gives "Photo Gallery Photo 4".
   */
  @Override
  public void trackIndexOfPhotoView(String photoAlbumName, String feedItemCaption, int index) {
    trackGTM("userAction", "Photo Gallery", "Photo Gallery", "Photo Gallery Photo " + index, photoAlbumName);
    pushAdobeTag();
  }

  /**
   * Forwards to the base tracker only; no tag is sent.
   */
  @Override
  public void trackPhotoView(String photoAlbumId, String photoAlbumName, String photoId, String photoTitle, String photoURI) {
    super.trackPhotoView(photoAlbumId, photoAlbumName, photoId, photoTitle, photoURI);
  }

  @Override
  public void trackVideosLandingView() {
    super.trackVideosLandingView();

    trackGTM("openScreen", "Video Gallery", "", "", "");
    pushAdobeTag();
  }

  @Override
  public void trackVideoAlbum(String albumId, String albumName, String feedCategoryId, String feedCategoryName) {
    super.trackVideoAlbum(albumId, albumName, feedCategoryId, feedCategoryName);

    trackGTM("userAction", "Video Gallery", "Video Gallery", "Video Gallery Category Select", albumName);
    pushAdobeTag();
  }

  @Override
  public void trackVideoView(String DjId, String videoURI, String videoTitle, String feedCategoryId, String feedCategoryName, String albumName, int albumId) {
    super.trackVideoView(DjId, videoURI, videoTitle, feedCategoryId, feedCategoryName, albumName, albumId);

    trackGTM("userAction", "Video Gallery", "Video Gallery", "Video Select", videoTitle);
    pushAdobeTag();
  }

  /**
   * The video play, stop, start and complete methods do not call the base implementation; they
   * only send tags.
   */
  @Override
  public void trackVideoPlaybackPlay(String videoTitle) {
    trackGTM("userAction", "Video Gallery", "Video Gallery", "Video Play", videoTitle);
    pushAdobeTag();
  }

  @Override
  public void trackVideoPlaybackStop(String videoTitle) {
    trackGTM("userAction", "Video Gallery", "Video Gallery", "Video Stop", videoTitle);
    pushAdobeTag();
  }

  @Override
  public void trackVideoPlaybackStart(String videoTitle) {
    trackGTM("userAction", "Video Gallery", "Video Gallery", "Video Start", videoTitle);
    pushAdobeTag();
  }

  @Override
  public void trackVideoAtFixedPeriod(String videoTitle) {
    // Each call cancels any earlier Timer, then starts a new one and replaces the reference.
    if (timer != null) {
      timer.cancel();
    }
    // A cancelled Timer cannot take new tasks, so each call needs a fresh one.
    timer = new Timer();

    // Runs at once and then every TRACKING_PERIOD on the Timer's own thread. The first run sees a
    // count of 0 and sends nothing, so from a fresh count the first report, five minutes later, is
    // "Video Progress 5 minutes". The count carries over a restart unless
    // stopTrackVideoAtFixedPeriod ran in between.
    timer.scheduleAtFixedRate(new TimerTask() {
      @Override
      public void run() {
        if (trackingCount > 0) {
          trackGTM("userAction", "Video Gallery", "Video Gallery", "Video Progress " + trackingCount * 5 + " minutes", videoTitle);
        }

        trackingCount++;
      }
    }, 0, TRACKING_PERIOD);

    pushAdobeTag();
  }

  @Override
  public void stopTrackVideoAtFixedPeriod() {
    // Resets the shared count so the next video starts from zero; cancel stops future runs and
    // purge drops the cancelled tasks from the queue.
    trackingCount = 0;
    if (timer != null) {
      timer.cancel();
      timer.purge();
    }
  }

  @Override
  public void trackVideoPlaybackComplete(String videoTitle) {
    trackGTM("userAction", "Video Gallery", "Video Gallery", "Video Complete", videoTitle);
    pushAdobeTag();
  }

  @Override
  public void trackContactUsLandingView() {
    super.trackContactUsLandingView();

    trackGTM("openScreen", "Contact Us", "", "", "");
    pushAdobeTag();
  }

  /**
   * Forwards to the base tracker only; no tag is sent.
   */
  @Override
  public void trackContactUsDetailView(String contactUsId, String contactUsTitle) {
    super.trackContactUsDetailView(contactUsId, contactUsTitle);
  }

  @Override
  public void trackContactUsButtonClick(String buttonName) {
    super.trackContactUsButtonClick(buttonName);

    trackGTM("userAction", "Contact Us", "Contact Us", "Contact Us Click", buttonName);
    pushAdobeTag();
  }

  @Override
  public void trackLast10SongsLandingView() {
    super.trackLast10SongsLandingView();

    trackGTM("openScreen", "Last 10 Songs", "", "", "");
    pushAdobeTag();
  }

  @Override
  public void trackLast10SongsView(String stationId, String stationName) {
    super.trackLast10SongsView(stationId, stationName);

    trackGTM("userAction", "Last 10 Songs", "Last 10 Songs", "Last 10 Songs Station Select", stationName);
    pushAdobeTag();
  }

  @Override
  public void trackPlaylistsLandingView() {
    super.trackPlaylistsLandingView();

    trackGTM("openScreen", "Podcasts", "", "", "");
    pushAdobeTag();
  }

  /**
   * Forwards to the base tracker only; no tag is sent.
   */
  @Override
  public void trackPlaylistsView(String id, String title) {
    super.trackPlaylistsView(id, title);
  }

  @Override
  public void trackPlaylistDetailView(String stationId, String stationName, String channelName, String showName) {
    super.trackPlaylistDetailView(stationId, stationName, channelName, showName);

    trackGTM("userAction", "Podcasts", "Podcasts", "Podcast Category Select", stationName);
    pushAdobeTag();
  }

  @Override
  public void trackPlaylistItemSelect(String stationId, String stationName, String showName) {
    super.trackPlaylistItemSelect(stationId, stationName, showName);

    // Labelled with the show name, unlike the category select, which uses the station name.
    trackGTM("userAction", "Podcasts", "Podcasts", "Podcast Select", showName);
    pushAdobeTag();
  }

  @Override
  public void trackPlaylistItemPlay(String id, String title, String epId, String episodeName) {
    super.trackPlaylistItemPlay(id, title, epId, episodeName);

    // The label is the episode id, as in trackPlaylistItemStart, not the episode name.
    trackGTM("userAction", "Podcasts", "Podcasts", "Podcast Play", epId);
    pushAdobeTag();
  }

  @Override
  public void trackPlaylistItemStop(String podcastName) {
    trackGTM("userAction", "Podcasts", "Podcasts", "Podcast Stop", podcastName);
    pushAdobeTag();
  }

  @Override
  public void trackPlaylistItemStart(String id, String title, String epId, String podcastName) {
    super.trackPlaylistItemStart(id, title, epId, podcastName);

    trackGTM("userAction", "Podcasts", "Podcasts", "Podcast Start", epId);
    pushAdobeTag();
  }

  /**
   * Same pattern as trackStreamPlayerAtFixedPeriod, but the intent carries a "Podcast Title"
   * extra, which makes PeriodicTrackingService report podcast progress. Its own subscription field
   * lets the radio and podcast listeners be replaced independently.
   */
  @Override
  public void trackPlaylistItemAtFixedPeriod(String podcastName, RadioactiveServiceClient radioactiveServiceClient) {
    Intent intent = new Intent(getContext(), PeriodicTrackingService.class);
    intent.putExtra("Podcast Title", podcastName);

    if (podcastStateSubscription != null) {
      podcastStateSubscription.unsubscribe();
    }
    podcastStateSubscription = radioactiveServiceClient.getPlayerStateObservable().distinctUntilChanged().subscribe(new CrashlyticsLoggingSubscriber<PlayerState>() {
      @Override
      public void onNext(PlayerState playerState) {
        intent.putExtra("Player State", playerState.toString());

        getContext().startService(intent);
      }
    });

    pushAdobeTag();
  }

  @Override
  public void trackPlaylistItemProgress(String podcastName, int trackingCount) {
    // Counts below 1 send nothing; a count of 2 sends "Podcast Progress 10 minutes" with the
    // podcast name.
    if(trackingCount > 0) {
      trackGTM("userAction", "Podcasts", "Podcasts", "Podcast Progress " + trackingCount * 5 + " minutes", podcastName);
    }
  }

  @Override
  public void trackPlaylistItemComplete(String podcastName) {
    trackGTM("userAction", "Podcasts", "Podcasts", "Podcast Complete", podcastName);
    pushAdobeTag();
  }

  /**
   * The open-screen methods from here on send the same events as the matching landing-view methods
   * but skip the base implementation.
   */
  @Override
  public void trackEventOpenScreen() {
    trackGTM("openScreen", "Events", "", "", "");
    pushAdobeTag();
  }

  @Override
  public void trackFeedOpenScreen() {
    trackGTM("openScreen", "News", "", "", "");
    pushAdobeTag();
  }

  @Override
  public void trackPhotoAlbumOpenScreen() {
    trackGTM("openScreen", "Photo Gallery", "", "", "");
    pushAdobeTag();
  }

  @Override
  public void trackVideosOpenScreen() {
    trackGTM("openScreen", "Video Gallery", "", "", "");
    pushAdobeTag();
  }

  @Override
  public void trackPodcastsOpenScreen() {
    trackGTM("openScreen", "Podcasts", "", "", "");
    pushAdobeTag();
  }

  @Override
  public void trackContactUsOpenScreen() {
    trackGTM("openScreen", "Contact Us", "", "", "");
    pushAdobeTag();
  }

  @Override
  public void trackDJsOpenScreen() {
    trackGTM("openScreen", "Djs", "", "", "");
    pushAdobeTag();
  }

  @Override
  public void trackProgrammesOpenScreen() {
    trackGTM("openScreen", "Shows", "", "", "");
    pushAdobeTag();
  }

  @Override
  public void trackLast10SongsOpenScreen() {
    trackGTM("openScreen", "Last 10 Songs", "", "", "");
    pushAdobeTag();
  }
}
