package com.un4seen.bass;

/**
 * Stand-in for BASS's HLS add-on (com.un4seen.bass): reads the playlist and its segments, with
 * each segment's EXTINF tag; see BASS.
 */
public class BASSHLS {

    public static int BASS_HLS_StreamCreateURL(String url, int flags, BASS.DOWNLOADPROC proc, Object user) {
        return BASS.open(new BASS.Stream(url, true, proc, user));
    }
}
