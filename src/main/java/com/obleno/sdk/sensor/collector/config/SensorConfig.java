/*
 * Builds the settings object for an interactive action from an XML element, chosen by the action's
 * method type and trigger source. The native triggers, unmatched combinations and any error while
 * casting or parsing all yield null, so callers must handle null as well as checking isValid.
 */
package com.obleno.sdk.sensor.collector.config;

import com.obleno.sdk.csapi.adinfo.vo.interactive.action.MethodType;
import com.obleno.sdk.sensor.collector.config.impl.GestureConfig;
import com.obleno.sdk.sensor.collector.config.impl.JavascriptConfig;
import com.obleno.sdk.lex.settings.LexSettings;
import com.obleno.sdk.sensor.collector.trigger.ShakeTrigger;
import com.obleno.sdk.sensor.collector.trigger.SpeechTrigger;
import com.obleno.sdk.sensor.collector.trigger.TriggerSource;

import org.w3c.dom.Element;

/**
 * Settings parsed from XML for a sensor trigger; isValid reports whether the required values were
 * present.
 */
public interface SensorConfig {

    boolean isValid();

    class ConfigFactory {

        public static SensorConfig create(MethodType methodType, TriggerSource triggerSource,
                                          Element node) {
            try {

                // A null method type or trigger source throws inside the try and ends in null.
                switch (methodType) {

                    case SPEECH:
                        // The trigger source must be a SpeechTrigger here; any other type fails
                        // the cast and returns null.
                        switch ((SpeechTrigger) triggerSource) {
                            case NATIVE:
                                return null;

                            case LEX:
                                return new LexSettings(node);
                        }
                        break;

                    case SHAKE:
                        // For SHAKE the trigger source must be a ShakeTrigger.
                        switch ((ShakeTrigger) triggerSource) {
                            case JAVASCRIPT:
                                return new JavascriptConfig(node);

                            case GR_SERVICE:
                                return new GestureConfig(node);

                            case NATIVE:
                                return null;
                        }
                        break;

                    default:
                        return null;
                }
            } catch (Throwable ignore) {
            }

            // Reached after the inner switches' breaks and after any caught failure.
            return null;
        }
    }
}
