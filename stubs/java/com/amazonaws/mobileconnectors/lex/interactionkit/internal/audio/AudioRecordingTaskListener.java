/* Stand-in for aws-android-sdk-lex (Amazon Lex interaction kit), which is not served: only what LexSpeechDetector calls. Speech recognition is a service and is not rebuilt here. */
package com.amazonaws.mobileconnectors.lex.interactionkit.internal.audio;

/** Events of a recording task; LexSpeechDetector listens to none. */
public interface AudioRecordingTaskListener {
}
