/*
 * Shared base and factory for speech-triggered interactive elements: subclasses use the timing
 * fields and keyword list declared here. create() checks the audio permission and the event's
 * params, then builds the Lex or native detector for the given trigger. Any missing or malformed
 * input makes create() log and return null, so callers must handle null.
 */
package com.obleno.sdk.interactiveAds.speech;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.obleno.sdk.SdkSettings;
import com.obleno.sdk.csapi.adinfo.vo.interactive.InteractiveEvent;
import com.obleno.sdk.csapi.adinfo.vo.interactive.action.MethodType;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.interactiveAds.elements.BaseInteractiveElement;
import com.obleno.sdk.lex.settings.LexSettings;
import com.obleno.sdk.sensor.collector.trigger.SpeechTrigger;

import java.util.List;
import java.util.Map;

public abstract class SpeechDetector extends BaseInteractiveElement {
    /**
     * Action value reported when no speech was recognised.
     */
    public String noSpeechValue = "noSpeech";
    /**
     * Delay in ms before listening or recording begins.
     */
    int silenceStartPosition;
    /**
     * In ms, used both as the stop timer and as the recognizers' silence limits.
     */
    int silenceDuration;
        /**
         * Filled from triggerKeyword by each subclass constructor, and null until then.
         */
        List<String> keywords = null;

    public SpeechDetector(Context context, InteractiveEvent interactiveEvent, int silenceStartPosition, int silenceDuration){
        super(context, interactiveEvent);
        this.silenceStartPosition = silenceStartPosition;
        this.silenceDuration = silenceDuration;
    }

    public static SpeechDetector create(Context context, InteractiveEvent interactiveEvent, SpeechTrigger speechTrigger) {
        // No detector is built unless RECORD_AUDIO is granted.
        if (context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            Logger.log(LoggingBehavior.DEVELOPER_ERRORS, logTag, "Missing android.permission.RECORD_AUDIO permission");
            return null;
        }
        if(interactiveEvent != null && interactiveEvent.getMethod() != null &&interactiveEvent.getMethod().getParams() != null) {
            Map<String, String> params = interactiveEvent.getMethod().getParams();
            // The required keys differ per trigger, and only their presence is checked there. The
            // values are parsed below.
            if (hasRequiredParams(params, speechTrigger)){
                int silenceStartPosition;
                int silenceDuration;
                try {
                    // Parsing here rejects non-numeric values, such as "2s", before any detector
                    // is created.
                    silenceStartPosition = Integer.parseInt(params.get("silenceStartPosition"));
                    silenceDuration = Integer.parseInt(params.get("silenceDuration"));
                } catch (Exception e){
                    Logger.log(LoggingBehavior.ERRORS, logTag, "interactive ad parameters incorrectly formatted");
                    return null;
                }

                switch (speechTrigger){
                    case LEX:
                        // For Lex, the bot name, alias, identity pool and region come from the SDK
                        // settings, not from the ad params. The cast expects the SPEECH detector
                        // config to be LexSettings.
                        LexSettings lexSettings = (LexSettings) SdkSettings.getInstance().getInteraction(MethodType.SPEECH).getDetectorConfig();
                        return new LexSpeechDetector(context, interactiveEvent, lexSettings.getBotName(), lexSettings.getBotAlias(), lexSettings.getIdentityPoolId(), lexSettings.getRegionType(), silenceStartPosition, silenceDuration);
                    case NATIVE:
                        return new NativeSpeechDetector(context, interactiveEvent, silenceStartPosition, silenceDuration);
                    default:
                        return null;
                }
            } else {
                Logger.log(LoggingBehavior.ERRORS, logTag, "Missing one of the mandatory params");
            }
        } else {
            Logger.log(LoggingBehavior.ERRORS, logTag, "Missing InteractiveInfo or params");
        }
        return null;
    }

    /**
     * Unknown triggers count as lacking params, so create() logs and returns null for them.
     */
    private static boolean hasRequiredParams(Map<String, String> params, SpeechTrigger speechTrigger){
        switch (speechTrigger){
            case LEX:
                return LexSpeechDetector.hasRequiredParams(params);
            case NATIVE:
                return NativeSpeechDetector.hasRequiredParams(params);
            default:
                return false;
        }
    }

    private static String logTag = "SpeechDetector";

    }
