// Stand-in for the YouTube Android Player API's YouTubePlayerView: a plain view whose a(key,
// listener) hands out a player that loads and plays nothing (video playback is a device here) but
// tells its listeners about each call, as the real player does.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.d {

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a(String developerKey, YouTubePlayer.a_2 listener) {
        listener.onInitializationSuccess(this, new Player(), false);
    }

    private static class Player implements YouTubePlayer {
        private b_2 playbackListener;
        private c stateListener;
        private String videoId;

        @Override
        public void a(b_2 playbackEventListener) {
            playbackListener = playbackEventListener;
        }

        @Override
        public void a(c playerStateChangeListener) {
            stateListener = playerStateChangeListener;
        }

        @Override
        public void a(String id) {
            videoId = id;
            if (stateListener != null) {
                stateListener.onLoading();
                stateListener.onLoaded(id);
            }
        }

        @Override
        public void a() {
            if (videoId != null && playbackListener != null) {
                playbackListener.onPlaying();
            }
        }

        @Override
        public int b() {
            return 0;
        }
    }
}
