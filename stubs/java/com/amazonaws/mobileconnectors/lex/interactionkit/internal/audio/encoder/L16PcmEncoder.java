/* Stand-in for aws-android-sdk-lex (Amazon Lex interaction kit), which is not served: only what LexSpeechDetector calls. Speech recognition is a service and is not rebuilt here. */
package com.amazonaws.mobileconnectors.lex.interactionkit.internal.audio.encoder;

/** 16-bit linear PCM at 16 kHz, mono. */
public class L16PcmEncoder implements AudioEncoder {
    @Override
    public String getMediaType() {
        return "audio/l16; rate=16000; channels=1";
    }
}
