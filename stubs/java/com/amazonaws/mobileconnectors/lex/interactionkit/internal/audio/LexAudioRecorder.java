/* Stand-in for aws-android-sdk-lex (Amazon Lex interaction kit), which is not served: only what LexSpeechDetector calls. Speech recognition is a service and is not rebuilt here. */
package com.amazonaws.mobileconnectors.lex.interactionkit.internal.audio;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/** The microphone is a device and is not made here: the recorder's stream holds no audio. */
public class LexAudioRecorder {
    private final InputStream consumerStream = new ByteArrayInputStream(new byte[0]);
    private volatile boolean cancelled;

    public InputStream getConsumerStream() {
        return consumerStream;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
