/* Stand-in for aws-android-sdk-lex (Amazon Lex interaction kit), which is not served: only what LexSpeechDetector calls. Speech recognition is a service and is not rebuilt here. */
package com.amazonaws.mobileconnectors.lex.interactionkit.internal.audio.encoder;

/** An audio encoding, named by the media type of the audio it produces. */
public interface AudioEncoder {
    String getMediaType();
}
