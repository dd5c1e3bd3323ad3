/*
 * Receives each sensor event and accuracy change from SensorCollector, tagged with its SensorType.
 */
package com.obleno.sdk.sensor2;

import android.hardware.SensorEvent;

import com.obleno.sdk.sensor.SensorType;

public interface SensorDataListener {
    public void onAccuracyChanged(SensorType sensor, int accuracy);

    public void onSensorChanged(SensorType sensor, SensorEvent event);
}
