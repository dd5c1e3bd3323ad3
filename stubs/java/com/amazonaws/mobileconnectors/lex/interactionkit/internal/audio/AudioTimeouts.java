/* Stand-in for aws-android-sdk-lex (Amazon Lex interaction kit), which is not served: only what LexSpeechDetector calls. Speech recognition is a service and is not rebuilt here. */
package com.amazonaws.mobileconnectors.lex.interactionkit.internal.audio;

/** Timeouts in milliseconds: how long to wait for speech, and how long speech may last. */
public class AudioTimeouts {
    private final int noSpeechTimeout;
    private final int maxSpeechTimeout;

    public AudioTimeouts(int noSpeechTimeout, int maxSpeechTimeout) {
        this.noSpeechTimeout = noSpeechTimeout;
        this.maxSpeechTimeout = maxSpeechTimeout;
    }

    public int getNoSpeechTimeout() {
        return noSpeechTimeout;
    }

    public int getMaxSpeechTimeout() {
        return maxSpeechTimeout;
    }
}
