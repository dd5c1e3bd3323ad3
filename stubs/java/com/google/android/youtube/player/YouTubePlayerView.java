// Stand-in for the YouTube Android Player API's YouTubePlayerView: a plain view whose initialize(key,
// listener) hands out a player that loads and plays nothing (video playback is a device here) but
// tells its listeners about each call, as the real player does.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, new Player(), false);
    }

    private static class Player implements YouTubePlayer {
        private PlaybackEventListener playbackListener;
        private PlayerStateChangeListener stateListener;
        private String videoId;

        @Override
        public void setPlaybackEventListener(PlaybackEventListener playbackEventListener) {
            playbackListener = playbackEventListener;
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener playerStateChangeListener) {
            stateListener = playerStateChangeListener;
        }

        @Override
        public void loadVideo(String id) {
            videoId = id;
            if (stateListener != null) {
                stateListener.onLoading();
                stateListener.onLoaded(id);
            }
        }

        @Override
        public void play() {
            if (videoId != null && playbackListener != null) {
                playbackListener.onPlaying();
            }
        }

        @Override
        public int getDurationMillis() {
            return 0;
        }
    }
}
