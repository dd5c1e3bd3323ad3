/* Stand-in for aws-android-sdk-lex (Amazon Lex interaction kit), which is not served: only what LexSpeechDetector calls. Speech recognition is a service and is not rebuilt here. */
package com.amazon.blueshift.bluefront.android.audio.encoder;

import com.amazonaws.mobileconnectors.lex.interactionkit.internal.audio.encoder.AudioEncoder;

/** Opus audio encoding, named by its media type. */
public class OpusEncoder implements AudioEncoder {
    @Override
    public String getMediaType() {
        return "audio/opus";
    }
}
