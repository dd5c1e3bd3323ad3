/*
 * Records UI and playback events through two channels. Every tracking callback leaves a
 * Crashlytics breadcrumb of the form Track:<method name>, and some callbacks also send a Facebook
 * app event. The constructor sets up the Facebook SDK and creates the single AppEventsLogger that
 * all callbacks share. Events that carry data go through track, which wraps exactly one string
 * property in a Bundle. Breadcrumbs hold only the method name, so an argument reaches reporting
 * only where a method forwards it to track.
 */
package sg.vallavio.laylio.common.tracking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;

import sg.vallavio.laylio.common.LaylioLogger;
import sg.vallavio.service.RadioactiveServiceClient;
import sg.vallavio.tracking.AbstractTracker;

/**
 * Each override pairs a fixed breadcrumb with at most one Facebook event. The event names and
 * property keys below are sent exactly as written, so renaming any of them changes what is
 * reported.
 */
public class LaylioTracker extends AbstractTracker {

  /**
   * Prefix of every breadcrumb. Joined with the method name it gives, for example,
   * Track:trackApplicationStart.
   */
  private static final String BREADCRUMB_EVENT_KEY = "Track";

  /**
   * Created once in the constructor and used by every callback that sends a Facebook event.
   */
  private final AppEventsLogger logger;

  @SuppressLint({"MissingPermission"})
  public LaylioTracker(Context context) {
    // LaylioLogger::new is passed to the base class as a constructor reference, and
    // AbstractTracker decides when it is called.
    super(context, LaylioLogger::new);
    // Debug mode and the APP_EVENTS logging behaviour are static SDK settings, so they apply to
    // the whole process and not just to this tracker.
    FacebookSdk.setIsDebugEnabled(true);
    FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
    // Reports the app activation to the SDK before this tracker's logger is built.
    AppEventsLogger.activateApp(context);
    logger = AppEventsLogger.newLogger(context);
  }

  /**
   * Sends eventName with a single string property. For example, trackStationSelected("42", "Home")
   * ends here as event Station Selected with {Station Id: Home}. Bundle accepts a null value, so a
   * null argument is passed on unchanged.
   */
  private void track(String eventName, String propertyName, String value) {
    Bundle bundle = new Bundle();
    bundle.putString(propertyName, value);
    logger.logEvent(eventName, bundle);
  }

  /**
   * Writes a breadcrumb only. Crashlytics keeps such log lines and attaches them to later crash
   * reports.
   */
  @Override
  public void trackApplicationStart() {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackApplicationStart"));
  }

  @Override
  public void trackLoginScreenOpenScreen() {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackLoginScreenOpenScreen"));
  }

  @Override
  public void trackLoginScreenButtonClick(String title) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackLoginScreenButtonClick"));
  }

  @Override
  public void trackLoginWithFacebook() {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackLoginWithFacebook"));
    // Sent with no parameters, so the event has only its name.
    logger.logEvent("Login With Facebook");
  }

  /**
   * The playback callbacks from here through trackAutoPlay write breadcrumbs only, and the
   * breadcrumb does not include the station or session id.
   */
  @Override
  public void trackPlaybackStart(String stationId, String sessionId) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackPlaybackStart"));
  }

  @Override
  public void trackPlaybackStop(String stationId, String sessionId) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackPlaybackStop"));
  }

  @Override
  public void trackPlaybackPlay(String stationId, String sessionId) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackPlaybackPlay"));
  }

  @Override
  public void trackPlayerButtonClick(String screen, String screenTitle, String value) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackPlayerButtonClick"));
  }

  @Override
  public void trackAutoPlay(String stationId, String sessionId) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackAutoPlay"));
  }

  @Override
  public void trackStationsListView() {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackStationsListView"));
  }

  @Override
  public void trackStationSelected(String stationId, String screenName) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackStationSelected"));
    // The value sent under the Station Id key is screenName, the second argument.
    track("Station Selected", "Station Id", screenName);
  }

  @Override
  public void trackStreamPlayerView() {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackStreamPlayerView"));
  }

  @Override
  public void trackStreamPlayerAtFixedPeriod(String stationId, String sessionId, RadioactiveServiceClient radioactiveClient) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackStreamPlayerAtFixedPeriod"));
  }

  @Override
  public void trackStreamPlayerProgress(String stationId, String sessionId, int seekProgress) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackStreamPlayerProgress"));
  }

  @Override
  public void trackDJsLandingView() {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackDJsLandingView"));
    // Landing views send a bare event name, while list and detail views go through track with one
    // property.
    logger.logEvent("DJs Landing View");
  }

  @Override
  public void trackDJsView(String title, String screenName) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackDJsView"));
    // As in trackStationSelected, the value under Station Id is screenName.
    track("DJs List View", "Station Id", screenName);
  }

  @Override
  public void trackDJsDetailView(String screenName, String screenTitle, String djId, String djName, String djPhoto) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackDJsDetailView"));
    // The property is keyed DJ Name but carries djId.
    track("DJ SELECTED", "DJ Name", djId);
  }

  @Override
  public void trackProgrammesLandingView() {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackProgrammesLandingView"));
    // The programmes landing screen is reported under the Shows Landing View name.
    logger.logEvent("Shows Landing View");
  }

  @Override
  public void trackProgrammesView(String screenName, String title) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackProgrammesView"));
  }

  @Override
  public void trackProgrammesListView(String screenName) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackProgrammesListView"));
  }

  @Override
  public void trackProgrammesCalendarView(String screenName) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackProgrammesCalendarView"));
  }

  @Override
  public void trackProgrammesViewType(String screenName, String title, String eventLabel) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackProgrammesViewType"));
    // The event name comes from the caller's eventLabel, so this one method can produce several
    // different Facebook event names. The value sent under Station Id is title.
    track(eventLabel, "Station Id", title);
  }

  @Override
  public void trackProgrammesDetailView(String screenName, String screenTitle, String programmeId, String title) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackProgrammesDetailView"));
    // programmeId is sent under Show Title.
    track("Show Selected", "Show Title", programmeId);
  }

  @Override
  public void trackEventsLandingView() {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackEventsLandingView"));
    logger.logEvent("Events Landing View");
  }

  @Override
  public void trackEventsView(String screenName, String title) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackEventsView"));
    // Id holds title, the second argument.
    track("Events List View", "Id", title);
  }

  @Override
  public void trackEventsDetailView(String screenName, String screenTitle, String eventId, String eventName) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackEventsDetailView"));
    // Event Title is filled with screenTitle rather than eventId or eventName.
    track("Event Selected", "Event Title", screenTitle);
  }

  @Override
  public void trackFeedsLandingView() {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackFeedsLandingView"));
    logger.logEvent("Feeds Landing View");
  }

  @Override
  public void trackFeedsDetailView(String screenName, String screenTitle, String title) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackFeedsDetailView"));
    // Category Title carries screenName.
    track("Feeds Selected", "Category Title", screenName);
  }

  @Override
  public void trackFeedItemsDetail(String screenName, String screenTitle, String itemId, String title) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackFeedItemsDetail"));
  }

  /**
   * Expanded and tapped feed items differ only in the event name, and both send screenTitle as
   * News Title.
   */
  @Override
  public void trackFeedItemExpanded(String screenTitle) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackFeedItemExpanded"));
    track("Feed Item Expanded", "News Title", screenTitle);
  }

  @Override
  public void trackFeedItemTapped(String screenTitle) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackFeedItemTapped"));
    track("Feed Item Tapped", "News Title", screenTitle);
  }

  @Override
  public void trackPhotoAlbumsLandingView() {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackPhotoAlbumsLandingView"));
    logger.logEvent("Photo Gallery Landing View");
  }

  @Override
  public void trackPhotoAlbumView(String screenName, String screenTitle) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackPhotoAlbumView"));
    track("Photo Gallery List View", "Id", screenTitle);
  }

  @Override
  public void trackPhotoAlbumDetailView(String screenName, String screenTitle, String albumId, String albumName) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackPhotoAlbumDetailView"));
    // Sends screenTitle under the key Photo Album_Title.
    track("Photo Gallery Selected", "Photo Album_Title", screenTitle);
  }

  /**
   * Photo view and photo navigation callbacks, down to trackIndexOfPhotoView, write breadcrumbs
   * only, and the breadcrumb does not include the position.
   */
  @Override
  public void trackPhotoView(String screenName, String screenTitle, String photoId, String photoName, String photoUrl) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackPhotoView"));
  }

  @Override
  public void trackNextPhotoView(String screenName, String screenTitle) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackNextPhotoView"));
  }

  @Override
  public void trackPreviousPhotoView(String screenName, String screenTitle) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackPreviousPhotoView"));
  }

  @Override
  public void trackIndexOfPhotoView(String screenName, String screenTitle, int position) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackIndexOfPhotoView"));
  }

  @Override
  public void trackVideosLandingView() {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackVideosLandingView"));
    // The videos landing screen is reported as Video Playlists Landing View.
    logger.logEvent("Video Playlists Landing View");
  }

  @Override
  public void trackVideoAlbumView(String screenName, String screenTitle) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackVideoAlbumView"));
  }

  @Override
  public void trackVideoAlbum(String screenName, String screenTitle, String id, String title) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackVideoAlbum"));
    // screenTitle is sent as Playlist Title, the same key trackPlaylistDetailView uses.
    track("Video Playlist Selected", "Playlist Title", screenTitle);
  }

  @Override
  public void trackVideoView(String screenName, String screenTitle, String id, String title, String artist, String channel, int duration) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackVideoView"));
    // The Video Title property carries id, and duration and the other details are left out of the
    // event.
    track("Video Played", "Video Title", id);
  }

  /**
   * The video playback callbacks through trackVideoPlaybackComplete write breadcrumbs only. This
   * includes stopTrackVideoAtFixedPeriod, which starts or stops nothing here.
   */
  @Override
  public void trackVideoPlaybackPlay(String videoId) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackVideoPlaybackPlay"));
  }

  @Override
  public void trackVideoPlaybackStop(String videoId) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackVideoPlaybackStop"));
  }

  @Override
  public void trackVideoPlaybackStart(String videoId) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackVideoPlaybackStart"));
  }

  @Override
  public void trackVideoAtFixedPeriod(String videoId) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackVideoAtFixedPeriod"));
  }

  @Override
  public void stopTrackVideoAtFixedPeriod() {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "stopTrackVideoAtFixedPeriod"));
  }

  @Override
  public void trackVideoPlaybackComplete(String videoId) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackVideoPlaybackComplete"));
  }

  @Override
  public void trackContactUsLandingView() {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackContactUsLandingView"));
    logger.logEvent("Contact Us Landing View");
  }

  @Override
  public void trackContactUsDetailView(String screenName, String screenTitle) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackContactUsDetailView"));
    // The Contact Us detail view sends screenTitle under Id.
    track("Contact Us Detail View", "Id", screenTitle);
  }

  @Override
  public void trackContactUsButtonClick(String eventName) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackContactUsButtonClick"));
  }

  @Override
  public void trackMiniPlayerExpanded(String screenName, String screenTitle) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackMiniPlayerExpanded"));
  }

  /**
   * The percent-played callback records no percentage, and its breadcrumb is the method name
   * alone.
   */
  @Override
  public void trackXPercentOfVideoPlayed(String screenName, String screenTitle, String id, String title, int position, String channel, int duration, int percent) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackXPercentOfVideoPlayed"));
  }

  @Override
  public void trackLast10SongsLandingView() {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackLast10SongsLandingView"));
    // Sends a bare event, as the other landing views with a Facebook event do.
    logger.logEvent("Last 10 Songs Landing View");
  }

  @Override
  public void trackLast10SongsView(String screenName, String screenTitle) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackLast10SongsView"));
    // Last 10 Songs Details carries screenName under Station Id.
    track("Last 10 Songs Details", "Station Id", screenName);
  }

  @Override
  public void trackPlaylistsLandingView() {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackPlaylistsLandingView"));
    // The playlists landing screen is reported under the Podcasts event name.
    logger.logEvent("Podcasts Landing View");
  }

  @Override
  public void trackPlaylistsView(String screenName, String screenTitle) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackPlaylistsView"));
    // Podcast List View sends screenName under Id.
    track("Podcast List View", "Id", screenName);
  }

  @Override
  public void trackPlaylistDetailView(String screenName, String screenTitle, String playlistId, String playlistName) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackPlaylistDetailView"));
    // Podcasts Selected sends screenTitle as Playlist Title.
    track("Podcasts Selected", "Playlist Title", screenTitle);
  }

  /**
   * The item select, stop, start, periodic, progress and complete callbacks for playlist items
   * write breadcrumbs only.
   */
  @Override
  public void trackPlaylistItemSelect(String screenName, String screenTitle, String playlistItemId) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackPlaylistItemSelect"));
  }

  @Override
  public void trackPlaylistItemPlay(String screenName, String screenTitle, String playlistItemId, String title) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackPlaylistItemPlay"));
    // Shares its event name and key with trackPodcastPlayed, so both feed one Podcast Played
    // event. This method sends playlistItemId, while that one sends playlistName.
    track("Podcast Played", "Podcast Title", playlistItemId);
  }

  @Override
  public void trackPlaylistItemStop(String playlistItemId) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackPlaylistItemStop"));
  }

  @Override
  public void trackPlaylistItemStart(String screenName, String screenTitle, String playlistItemId, String title) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackPlaylistItemStart"));
  }

  @Override
  public void trackPlaylistItemAtFixedPeriod(String playlistItemId, RadioactiveServiceClient radioactiveClient) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackPlaylistItemAtFixedPeriod"));
  }

  @Override
  public void trackPlaylistItemProgress(String playlistItemId, int position) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackPlaylistItemProgress"));
  }

  @Override
  public void trackPlaylistItemComplete(String playlistItemId) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackPlaylistItemComplete"));
  }

  @Override
  public void trackPodcastPlayed(String playlistName) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackPodcastPlayed"));
    // Same event as trackPlaylistItemPlay, filled here with playlistName.
    track("Podcast Played", "Podcast Title", playlistName);
  }

  @Override
  public void trackSideMenuSelectedItem(String title) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackSideMenuSelectedItem"));
  }

  /**
   * The open-screen callbacks below write breadcrumbs only, even for screens whose landing views
   * also send a Facebook event.
   */
  @Override
  public void trackEventOpenScreen() {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackEventOpenScreen"));
  }

  @Override
  public void trackFeedOpenScreen() {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackFeedOpenScreen"));
  }

  @Override
  public void trackPhotoAlbumOpenScreen() {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackPhotoAlbumOpenScreen"));
  }

  @Override
  public void trackVideosOpenScreen() {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackVideosOpenScreen"));
  }

  @Override
  public void trackPodcastsOpenScreen() {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackPodcastsOpenScreen"));
  }

  @Override
  public void trackContactUsOpenScreen() {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackContactUsOpenScreen"));
  }

  @Override
  public void trackDJsOpenScreen() {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackDJsOpenScreen"));
  }

  @Override
  public void trackProgrammesOpenScreen() {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackProgrammesOpenScreen"));
  }

  @Override
  public void trackLast10SongsOpenScreen() {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackLast10SongsOpenScreen"));
  }

  @Override
  public void trackSetAlarmView(String screenName, String screenTitle) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackSetAlarmView"));
  }

  /**
   * Of the landing view callbacks, only this one writes a breadcrumb without sending a Facebook
   * event.
   */
  @Override
  public void trackHomeLandingView(String screenName, String screenTitle) {
    Crashlytics.log(String.format("%s:%s", BREADCRUMB_EVENT_KEY, "trackHomeLandingView"));
  }

}
