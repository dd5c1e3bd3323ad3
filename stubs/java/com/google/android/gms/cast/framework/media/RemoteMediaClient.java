/* Stand-in for the Google Cast framework (play-services-cast-framework, served only beside AndroidX): casting needs a device, so no device is ever found; only the members the app calls. */
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;

public class RemoteMediaClient {
    public void load(MediaInfo mediaInfo, boolean autoplay) {
    }

    public void play() {
    }

    public void pause() {
    }

    public void stop() {
    }

    public int getPlayerState() {
        return 0;
    }

    /** No receiver, so no status ever comes. */
    public void registerCallback(Callback callback) {
    }

    public void unregisterCallback(Callback callback) {
    }

    /** Told each time the receiver reports the remote player's status. */
    public abstract static class Callback {
        public void onStatusUpdated() {
        }
    }
}
