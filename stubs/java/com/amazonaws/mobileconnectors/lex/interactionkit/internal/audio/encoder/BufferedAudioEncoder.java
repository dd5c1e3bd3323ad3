/* Stand-in for aws-android-sdk-lex (Amazon Lex interaction kit), which is not served: only what LexSpeechDetector calls. Speech recognition is a service and is not rebuilt here. */
package com.amazonaws.mobileconnectors.lex.interactionkit.internal.audio.encoder;

/** Buffers the output of another encoder; the media type is the wrapped encoder's. */
public class BufferedAudioEncoder implements AudioEncoder {
    private final AudioEncoder encoder;

    public BufferedAudioEncoder(AudioEncoder encoder) {
        this.encoder = encoder;
    }

    @Override
    public String getMediaType() {
        return encoder.getMediaType();
    }
}
