package com.un4seen.bass;

/**
 * Stand-in for BASS's AAC add-on (com.un4seen.bass): opens a stream like BASS does; see BASS.
 */
public class BASS_AAC {

    public static int BASS_AAC_StreamCreateURL(String url, int offset, int flags, BASS.DOWNLOADPROC proc, Object user) {
        return BASS.open(new BASS.Stream(url, false, proc, user));
    }
}
