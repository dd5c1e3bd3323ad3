/* Stand-in for the Google Cast framework (play-services-cast-framework, served only beside AndroidX): casting needs a device, so no device is ever found; only the members the app calls. */
package com.google.android.gms.cast;

public class MediaInfo {
    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int STREAM_TYPE_LIVE = 2;

    public MediaInfo(String contentId, int streamType) {
    }
}
