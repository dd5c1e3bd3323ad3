/*
 * Common type for speech and shake trigger enums.
 */
package com.obleno.sdk.sensor.collector.trigger;

import com.obleno.sdk.csapi.adinfo.vo.interactive.action.MethodType;

public interface TriggerSource {

    class TriggerSourceFactory {

        /**
         * Parses the trigger enum that matches the method type; other method types, or unmatched
         * text, give null.
         */
        public static TriggerSource create(MethodType methodType, final String data) {

            switch (methodType) {
                case SPEECH:
                    return SpeechTrigger.fromValue(data);

                case SHAKE:
                    return ShakeTrigger.fromValue(data);
            }

            return null;
        }
    }
}
