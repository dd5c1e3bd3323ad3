/* Stand-in for aws-android-sdk-lex (Amazon Lex interaction kit), which is not served: only what LexSpeechDetector calls. Speech recognition is a service and is not rebuilt here. */
package com.amazonaws.mobileconnectors.lex.interactionkit.internal.audio;

import android.content.Context;

import com.amazonaws.mobileconnectors.lex.interactionkit.internal.audio.encoder.AudioEncoder;
import com.amazonaws.mobileconnectors.lex.interactionkit.internal.vad.config.DnnVADConfig;

public class LexAudioRecorderBuilder {
    public LexAudioRecorderBuilder(Context context) {
    }

    public LexAudioRecorderBuilder audioEncoder(AudioEncoder encoder) {
        return this;
    }

    public LexAudioRecorderBuilder audioTimeouts(AudioTimeouts timeouts) {
        return this;
    }

    public LexAudioRecorderBuilder dnnVADConfig(DnnVADConfig config) {
        return this;
    }

    public LexAudioRecorder build() {
        return new LexAudioRecorder();
    }
}
