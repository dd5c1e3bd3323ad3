/*
 * Builds the InteractiveElement for an ad from its method type. createElement looks up the
 * detector configured in SdkSettings for SHAKE, SPEECH or DIALOG and passes it to
 * createElementForType. That method picks the concrete class from the method type and, for shake
 * or tap, from the trigger source. Both return null when the method type is null or has no case.
 */
package com.obleno.sdk.interactiveAds.elements;

import android.content.Context;

import com.obleno.sdk.SdkSettings;
import com.obleno.sdk.csapi.adinfo.vo.interactive.InteractiveEvent;
import com.obleno.sdk.csapi.adinfo.vo.interactive.action.MethodType;
import com.obleno.sdk.interactiveAds.dialogs.DialogElement;
import com.obleno.sdk.interactiveAds.shake.ThresholdShakeAd;
import com.obleno.sdk.interactiveAds.shake.WebSocketShakeAd;
import com.obleno.sdk.interactiveAds.shake.WebViewShakeAd;
import com.obleno.sdk.interactiveAds.speech.SpeechDetector;
import com.obleno.sdk.sensor.collector.trigger.ShakeTrigger;
import com.obleno.sdk.sensor.collector.trigger.SpeechTrigger;
import com.obleno.sdk.sensor.collector.trigger.TriggerSource;

public class InteractiveElementFactory {

    /**
     * TAP has no case here, so a TAP ad gets null from this method and reaches an element only
     * through createElementForType with a source given directly.
     */
    public static InteractiveElement createElement(final Context context, final InteractiveEvent ad) {
        InteractiveElement element = null;
        if (ad.getMethod().getMethodType() != null) {
            SdkSettings settings;
            switch (ad.getMethod().getMethodType()) {
                case SHAKE:
                    settings = SdkSettings.getInstance();
                    element = createElementForType(settings.getInteraction(MethodType.SHAKE).getDetector(), context, ad);
                    break;
                case SPEECH:
                    settings = SdkSettings.getInstance();
                    element = createElementForType(settings.getInteraction(MethodType.SPEECH).getDetector(), context, ad);
                    break;
                case DIALOG:
                    settings = SdkSettings.getInstance();
                    element = createElementForType(settings.getInteraction(MethodType.DIALOG).getDetector(), context, ad);
                    break;
            }
        }
        return element;
    }

    /**
     * sourceType must suit the method type: SHAKE and TAP cast it to ShakeTrigger and SPEECH casts
     * it to SpeechTrigger, so a source of another enum makes the cast throw ClassCastException.
     */
    public static InteractiveElement createElementForType(final TriggerSource sourceType, final Context context, final InteractiveEvent ad) {
        InteractiveElement element = null;
        if (ad.getMethod().getMethodType() != null) {
            switch (ad.getMethod().getMethodType()) {
                case SHAKE:
                case TAP:
                    switch ((ShakeTrigger) sourceType) {
                        case JAVASCRIPT:
                            element = WebViewShakeAd.create(context, ad);
                            break;
                        case NATIVE:
                            element = ThresholdShakeAd.create(context, ad);
                            break;
                        case GR_SERVICE:
                            element = WebSocketShakeAd.create(context, ad);
                            break;
                        default:
                            element = SpeechDetector.create(context, ad, (SpeechTrigger) sourceType);
                    }
                    break;
                case SPEECH:
                    element = SpeechDetector.create(context, ad, (SpeechTrigger) sourceType);
                    break;
                case DIALOG:
                    // Dialog elements ignore the trigger source.
                    element = DialogElement.create(context, ad);
                    break;
            }
        }
        return element;
    }
}
