/*
 * Names the sensors an ad interaction can sample and translates between the lowercase keys used in
 * XML and the integer type codes of Android's Sensor class. A static map from code to constant is
 * built once at class load, with some entries added only on API levels that define them. fromCode
 * reads the map directly, while getCode searches it by value and caches the result per constant.
 */
package com.obleno.sdk.sensor;

import android.hardware.Sensor;
import android.os.Build;

import com.obleno.sdk.fetch.SdkUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum SensorType {

    ACCELEROMETER("accelerometer"),
    LINEAR_ACCELEROMETER("linear_accelerometer"),
    ACCELEROMETER_UNCALIBRATED("accelerometer_uncalibrated"),
    MAGNETIC_FIELD("magnetic_field"),
    ORIENTATION("orientation"),
    GYROSCOPE("gyroscope"),
    LIGHT("light"),
    PRESSURE("pressure"),
    TEMPERATURE("temperature"),
    INTERNAL_TEMPERATURE("internal_temperature"),
    PROXIMITY("proximity"),
    GRAVITY("gravity"),
    ROTATION_VECTOR("rotation_vector"),
    RELATIVE_HUMIDITY("relative_humidity"),
    AMBIENT_TEMPERATURE("ambient_temperature"),
    MAGNETIC_FIELD_UNCALIBRATED("magnetic_field_uncalibrated"),
    GAME_ROTATION_VECTOR("game_rotation_vector"),
    GYROSCOPE_UNCALIBRATED("gyroscope_uncalibrated"),
    SIGNIFICANT_MOTION("significant_motion"),
    STEP_DETECTOR("step_detector"),
    STEP_COUNTER("step_counter"),
    GEOMAGNETIC_ROTATION_VECTOR("geomagnetic_rotation_vector"),
    HEART_RATE("heart_rate"),
    TILT_DETECTOR("tilt_detector"),
    WAKE_GESTURE("wake_gesture"),
    GLANCE_GESTURE("glance_gesture"),
    SENSOR_SYNC("sensor_sync"),
    PICK_UP_GESTURE("pick_up_gesture"),
    DOUBLE_TAP("double_tap"),
    DOUBLE_TWIST("double_twist"),
    HEART_BEAT("heart_beat"),
    LOW_LATENCY_OFFBODY_DETECT("low_latency_offbody"),
    DEVICE_ORIENTATION("device_orientation"),
    MOTION_DETECT("motion"),
    POSE_6DOF("pose_6dof"),
    STATIONARY_DETECT("stationary_detect"),
    MICROPHONE("microphone");

    /**
     * Matched ignoring case by fromName and checked for emptiness by AdInteraction.hasSensorNames.
     */
    private String key;
    /**
     * -1 means not yet looked up; only codes of 0 or more are stored, so a negative result is
     * searched again on every call.
     */
    private int cachedCode = -1;

    SensorType(String key) {
        this.key = key;
    }

    /**
     * WAKE_GESTURE and GLANCE_GESTURE never get an entry, and entries behind each API guard are
     * absent on older devices.
     */
    private static final Map<Integer, SensorType> codeMap;

    static {
        Map<Integer, SensorType> tempMap = new HashMap<>();
        tempMap.put(Sensor.TYPE_ACCELEROMETER, ACCELEROMETER);
        tempMap.put(Sensor.TYPE_LINEAR_ACCELERATION, LINEAR_ACCELEROMETER);
        tempMap.put(Sensor.TYPE_MAGNETIC_FIELD, MAGNETIC_FIELD);
        tempMap.put(Sensor.TYPE_ORIENTATION, ORIENTATION);
        tempMap.put(Sensor.TYPE_GYROSCOPE, GYROSCOPE);
        tempMap.put(Sensor.TYPE_LIGHT, LIGHT);
        tempMap.put(Sensor.TYPE_PRESSURE, PRESSURE);
        tempMap.put(Sensor.TYPE_TEMPERATURE, TEMPERATURE);
        tempMap.put(Sensor.TYPE_PROXIMITY, PROXIMITY);
        tempMap.put(Sensor.TYPE_GRAVITY, GRAVITY);
        tempMap.put(Sensor.TYPE_ROTATION_VECTOR, ROTATION_VECTOR);
        tempMap.put(Sensor.TYPE_RELATIVE_HUMIDITY, RELATIVE_HUMIDITY);
        tempMap.put(Sensor.TYPE_AMBIENT_TEMPERATURE, AMBIENT_TEMPERATURE);
        // Codes without a public Sensor constant
        tempMap.put(65536, INTERNAL_TEMPERATURE);
        tempMap.put(22, TILT_DETECTOR);
        tempMap.put(65537, SENSOR_SYNC);
        tempMap.put(25, PICK_UP_GESTURE);
        tempMap.put(65539, DOUBLE_TAP);
        tempMap.put(27, DEVICE_ORIENTATION);
        tempMap.put(65538, DOUBLE_TWIST);
        // Nested guards add each group only from the API level that defines its constants:
        // JELLY_BEAN_MR2, KITKAT, then 20, 24 and 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            tempMap.put(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED, MAGNETIC_FIELD_UNCALIBRATED);
            tempMap.put(Sensor.TYPE_GAME_ROTATION_VECTOR, GAME_ROTATION_VECTOR);
            tempMap.put(Sensor.TYPE_GYROSCOPE_UNCALIBRATED, GYROSCOPE_UNCALIBRATED);
            tempMap.put(Sensor.TYPE_SIGNIFICANT_MOTION, SIGNIFICANT_MOTION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                tempMap.put(Sensor.TYPE_STEP_DETECTOR, STEP_DETECTOR);
                tempMap.put(Sensor.TYPE_STEP_COUNTER, STEP_COUNTER);
                tempMap.put(Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR, GEOMAGNETIC_ROTATION_VECTOR);

                if (Build.VERSION.SDK_INT >= 20) {
                    tempMap.put(Sensor.TYPE_HEART_RATE, HEART_RATE);

                    if (Build.VERSION.SDK_INT >= 24) {
                        tempMap.put(Sensor.TYPE_HEART_BEAT, HEART_BEAT);
                        tempMap.put(Sensor.TYPE_MOTION_DETECT, MOTION_DETECT);
                        tempMap.put(Sensor.TYPE_STATIONARY_DETECT, STATIONARY_DETECT);
                        tempMap.put(Sensor.TYPE_POSE_6DOF, POSE_6DOF);

                        if (Build.VERSION.SDK_INT >= 26) {
                            tempMap.put(Sensor.TYPE_LOW_LATENCY_OFFBODY_DETECT, LOW_LATENCY_OFFBODY_DETECT);
                            tempMap.put(Sensor.TYPE_ACCELEROMETER_UNCALIBRATED, ACCELEROMETER_UNCALIBRATED);
                        }
                    }
                }
            }
        }
        // Pseudo sensor code for the microphone
        tempMap.put(-1000000, MICROPHONE);

        codeMap = Collections.unmodifiableMap(tempMap);
    }

    /**
     * Null for any code not in the map, including codes whose guard was not met on this device.
     */
    public static SensorType fromCode(int code) {
        return codeMap.get(code);
    }

    /**
     * The name goes through SdkUtils.sanitizeString first, and a null or empty result gives null.
     * A linear scan compares keys ignoring case, so a sanitized GYROSCOPE matches gyroscope. Keys
     * are not always the constant name: MOTION_DETECT matches motion and
     * LOW_LATENCY_OFFBODY_DETECT matches low_latency_offbody.
     */
    public static SensorType fromName(String name) {
        name = SdkUtils.sanitizeString(name);
        if (name == null || name.isEmpty()) {
            return null;
        }

        for (SensorType t : SensorType.values()) {
            if (name.equalsIgnoreCase(t.key)) {
                return t;
            }
        }

        return null;
    }

    public String getKey() {
        return key;
    }

    /**
     * Scans the map for this constant. A found code of 0 or more is kept in cachedCode, while
     * MICROPHONE's negative code is found afresh each time. Returns -2 when the constant has no
     * entry, as for WAKE_GESTURE, or when its guard was not met, such as STEP_COUNTER below
     * KITKAT.
     */
    public int getCode() {
        if (cachedCode >= 0) {
            return cachedCode;
        }

        for (Map.Entry<Integer, SensorType> entry : codeMap.entrySet()) {
            if (this == entry.getValue()) {
                int code = entry.getKey();
                cachedCode = code;
                return code;
            }
        }

        return -2;
    }

}
