// Stand-in for the YouTube Android Player API's YouTubePlayer, under the member names its callers
// use: a(..) sets the listeners, a(id) loads a video, a() plays, b() is the duration in ms.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void a(b_2 playbackEventListener);

    void a(c playerStateChangeListener);

    void a(String videoId);

    void a();

    int b();

    /** Told whether the player could be initialised. */
    interface a_2 {
        void onInitializationSuccess(d provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(d provider, YouTubeInitializationResult result);
    }

    /** Playback events. */
    interface b_2 {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    /** Player state changes. */
    interface c {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    /** What provides a player (the view). */
    interface d {
    }

    enum ErrorReason {
        NOT_PLAYABLE
    }
}
