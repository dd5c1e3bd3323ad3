/*
 * Plays one YouTube video, named by intent extras, in a YouTubePlayerView and reports playback to
 * the tracker. onCreate reads the extras, builds both listeners, inflates the layout and extracts
 * the YouTube id from the URL. Only when that extraction succeeds is the player initialized; its
 * success callback attaches the listeners, loads or resumes the video and records the view. The
 * two inner listeners turn player events into tracker calls, including starting and stopping a
 * fixed-period timer that onPause also stops.
 */
package sg.vallavio.laylio;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import sg.vallavio.laylio.tracking.TrackerFactory;
import sg.vallavio.tracking.AbstractTracker;
import sg.vallavio.utils.YoutubeIdExtractor;

public class VideoPlayerActivity extends YouTubeBaseActivity{

    private String videoUrl;
    private String videoTitle;
    private String videoDesc;
    private String videoId;
    private String videoAlbumTitle;
    private TextView videoDescription;
    private YouTubePlayerView youTubePlayerView;
    private VideoPlaybackEventListener playbackEventListener;
    private VideoPlayerStateChangeListener playerStateListener;
    private AbstractTracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // if user does not have youtube app show a message and close
        if(!youtubeIsInstalled()){
            Toast.makeText(getApplicationContext(),
                              getResources().getString(R.string.youtube_app_not_found_msg),Toast.LENGTH_LONG)
                 .show();
            // finish() does not return from onCreate, so the remaining setup below still runs
            // before the activity closes.
            finish();
        }

        videoUrl = getIntent().getStringExtra("selected_video_url");
        videoTitle = getIntent().getStringExtra("selected_video_title");
        videoDesc = getIntent().getStringExtra("selected_video_description");
        videoAlbumTitle = getIntent().getStringExtra("selected_item_parent_name");
        videoId = getIntent().getStringExtra("selected_item");

        // The tracker and listeners are created before the player is initialized, because the
        // inner listeners call the outer tracker field whenever an event arrives.
        tracker = new TrackerFactory().getTracker(this);
        playbackEventListener = new VideoPlaybackEventListener(videoTitle);
        playerStateListener = new VideoPlayerStateChangeListener(videoTitle);
        setContentView(R.layout.video_player_layout);
        // Views are looked up only after setContentView; before it, findViewById would return
        // null.
        initViews();
        videoDescription.setText(videoDesc);
        final String videoUrl = getIntent().getStringExtra("selected_video_url");
        YoutubeIdExtractor idExtractor = new YoutubeIdExtractor();
        // When no id can be extracted, the player is never initialized and only the description is
        // shown.
        if(idExtractor.extractYoutubeId(videoUrl).isSuccessful()) {
            // This local shadows the videoId field, so the listener below loads and tracks the
            // extracted YouTube id rather than the selected_item extra.
            final String videoId = (String) idExtractor.extractYoutubeId(videoUrl).get();
            youTubePlayerView.initialize(getResources().
                                     getString(R.string.youtube_developer_key),
                                      new YouTubePlayer.OnInitializedListener() {
                @Override
                public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                                    YouTubePlayer player,
                                                    boolean wasRestored) {
                    player.setPlaybackEventListener(playbackEventListener);
                    player.setPlayerStateChangeListener(playerStateListener);
                    // load the video unless the player was restored, otherwise resume playback
                    if (!wasRestored) {
                        player.loadVideo(videoId);
                    } else {
                        player.play();
                    }
                    // Milliseconds are turned into whole seconds by integer division, so 95500 ms
                    // is reported as 95.
                    int estimatedVidTime = player.getDurationMillis()/1000;
                    tracker.trackVideoView("", videoAlbumTitle, videoTitle, videoId," ", videoUrl, estimatedVidTime);
                }

                @Override
                public void onInitializationFailure(YouTubePlayer.Provider provider,
                                                    YouTubeInitializationResult error) {

                    // Initialization failures are only logged, and no message is shown to the
                    // user.
                    Crashlytics.log("error in youtube init "+error);
                }
            });

        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Stops the fixed-period tracking that onPlaying started, so it does not keep running
        // while the activity is paused.
        tracker.stopTrackVideoAtFixedPeriod();
    }

    private class VideoPlaybackEventListener implements YouTubePlayer.PlaybackEventListener {

        private String videoTitle;

        public VideoPlaybackEventListener(String videoTitle){
            this.videoTitle = videoTitle;
        }

        /**
         * Each start of playback records a play event and starts periodic tracking, which onPaused
         * and onStopped stop again.
         */
        @Override
        public void onPlaying() {
            tracker.trackVideoPlaybackPlay(videoTitle);
            tracker.trackVideoAtFixedPeriod(videoTitle);
        }

        @Override
        public void onPaused() {
            tracker.trackVideoPlaybackStop(videoTitle);
            tracker.stopTrackVideoAtFixedPeriod();
        }

        @Override
        public void onStopped() {
            tracker.stopTrackVideoAtFixedPeriod();
        }
        @Override
        public void onSeekTo(int i) {

        }

        @Override
        public void onBuffering(boolean b) {

        }
    }

    private class VideoPlayerStateChangeListener implements YouTubePlayer.PlayerStateChangeListener {
        private String videoTitle;
        public VideoPlayerStateChangeListener(String videoTitle) {
            this.videoTitle = videoTitle;
        }
        @Override
        public void onLoading() {

        }

        @Override
        public void onLoaded(String s) {

        }

        @Override
        public void onAdStarted() {

        }

        /**
         * Start and completion are tracked from player state changes, and the other callbacks are
         * left empty.
         */
        @Override
        public void onVideoStarted() {
            tracker.trackVideoPlaybackStart(videoTitle);
        }

        @Override
        public void onVideoEnded() {
            tracker.trackVideoPlaybackComplete(videoTitle);
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason errorReason) {

        }
    }

    protected boolean youtubeIsInstalled() {
        // A null launch intent for the YouTube app package is treated as the app not being
        // installed.
        return getPackageManager().getLaunchIntentForPackage("com.google.android.youtube") != null;

    }
    private void initViews() {
        videoDescription = (TextView) findViewById(R.id.video_description);
        youTubePlayerView = (YouTubePlayerView) findViewById(R.id.youtubeplayer_view);
    }
}
