/* Stand-in for the Google Cast framework (play-services-cast-framework, served only beside AndroidX): casting needs a device, so no device is ever found; only the members the app calls. */
package com.google.android.gms.cast;

public class MediaStatus {
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
}
