/* Stand-in for aws-android-sdk-lex (Amazon Lex interaction kit), which is not served: only what LexSpeechDetector calls. Speech recognition is a service and is not rebuilt here. */
package com.amazonaws.mobileconnectors.lex.interactionkit.config;

import com.amazonaws.mobileconnectors.lex.interactionkit.utils.AudioEncoding;

/** The bot to talk to, with the audio settings used for it. */
public class InteractionConfig {
    private final String botName;
    private final String botAlias;

    public InteractionConfig(String botName, String botAlias) {
        this.botName = botName;
        this.botAlias = botAlias;
    }

    public String getBotName() {
        return botName;
    }

    public String getBotAlias() {
        return botAlias;
    }

    public AudioEncoding getAudioEncoding() {
        return AudioEncoding.LPCM;
    }

    public double getLrtThreshold() {
        return 0.5;
    }

    public double getStartPointingThreshold() {
        return 0.5;
    }

    public double getEndPointingThreshold() {
        return 0.5;
    }
}
