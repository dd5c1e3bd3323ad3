package com.obleno.sdk;

/**
 * An ad event the SDK reports to the app.
 */
public abstract class OblenoAdEvent {
    public enum AdEventType {
        AD_SKIPPED,
        INTERACTION_DETECTED,
        SPEECH_RECORDING_STARTED,
        SPEECH_RECORDING_ENDED
    }

    public interface EventListener {
        void onAdEvent(OblenoAdEvent event);
    }

    public interface AdEventListener {
        void onEvent(OblenoAdEvent event);
    }
}
