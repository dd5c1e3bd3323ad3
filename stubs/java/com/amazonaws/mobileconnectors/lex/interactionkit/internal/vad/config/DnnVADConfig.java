/* Stand-in for aws-android-sdk-lex (Amazon Lex interaction kit), which is not served: only what LexSpeechDetector calls. Speech recognition is a service and is not rebuilt here. */
package com.amazonaws.mobileconnectors.lex.interactionkit.internal.vad.config;

/** Voice activity detection thresholds. */
public class DnnVADConfig {
    final double lrtThreshold;
    final double startPointingThreshold;
    final double endPointingThreshold;

    public DnnVADConfig(double lrtThreshold, double startPointingThreshold, double endPointingThreshold) {
        this.lrtThreshold = lrtThreshold;
        this.startPointingThreshold = startPointingThreshold;
        this.endPointingThreshold = endPointingThreshold;
    }
}
