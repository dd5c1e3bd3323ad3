/*
 * Shares one SensorManager registration per sensor key among all callers and passes every sensor
 * callback on to a list of SensorDataListener objects. startCollecting and stopCollecting keep a
 * per-key request count: the first start registers this object for the sensor, later starts only
 * raise the count, and stops lower it until the last one unregisters. Listeners are kept apart
 * from the counts, so each listener gets events from every active sensor, and stopCollecting never
 * removes one.
 */
package com.obleno.sdk.sensor2;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import com.obleno.sdk.SdkExecutors;
import com.obleno.sdk.sensor.SensorEntry;
import com.obleno.sdk.sensor.SensorType;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SensorCollector implements SensorEventListener {

    static final String[] AXIS_NAMES = {"x", "y", "z"};

    /**
     * Volatile so the unlocked check in getInstance sees a fully built instance.
     */
    private static volatile SensorCollector instance = null;
    private SensorManager sensorManager;
    private HashMap<String, Sensor> activeSensors; // map: sensor key -> registered sensor
    private HashMap<String, Integer> listenerCounts; // map: sensor key -> number of collection requests
    private CopyOnWriteArrayList<SensorDataListener> listeners;

    private SensorCollector(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        activeSensors = new HashMap<>();
        listenerCounts = new HashMap<>();
        listeners = new CopyOnWriteArrayList<>();
    }

    /**
     * Only the first call's context is used; later calls get the same instance whatever context
     * they pass.
     */
    public static SensorCollector getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        synchronized (SensorCollector.class) {
            if (instance == null) {
                instance = new SensorCollector(context);
            }
            return instance;
        }
    }

    /**
     * Converts a SensorEvent to a map.
     */
    public static HashMap<String, Object> toMap(SensorEvent event) {
        // Capacity covers one entry per value plus the a, t and b entries added after the loop.
        HashMap<String, Object> data = new HashMap<String, Object>(3 + event.values.length);
        for (int i = 0; i < event.values.length; i++) {
            // Up to three values are keyed x, y and z; with more, every value is keyed by its
            // index, so six values give keys "0" to "5".
            String key = AXIS_NAMES.length >= event.values.length ? AXIS_NAMES[i] : "" + i;
            data.put(key, (double) event.values[i]);
        }
        data.put("a", event.accuracy);
        data.put("t", event.timestamp);
        // b is true when the map is built off the main thread.
        data.put("b", !SdkExecutors.isMainThread());
        return data;
    }

    public void addListener(SensorDataListener listener) {
        // Null and already present listeners are ignored, so adding a listener twice still
        // delivers each event once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }


    public synchronized void stopCollecting(List<SensorEntry> sensors) {


        Logger.log(LoggingBehavior.INFORMATIONAL,"OblenoSonar", "stopCollecting()");

        // For each sensor:
        // - we subtract one from the current number of listeners
        // - or, if we are the only listener, we remove it
        for (SensorEntry sensor : sensors) {

            if (sensor.getSensor() == null
                    || sensor.getSensor().getKey() == null
                    || sensor.getSensor().getKey().isEmpty()) {
                Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "Sensor type is invalid, could not stop collecting");
                continue;
            }

            // Keys never started, or already fully stopped, are skipped, so extra stop calls
            // cannot push a count below zero.
            if (listenerCounts.containsKey(sensor.getSensor().getKey())) {
                Integer listenerCount = listenerCounts.get(sensor.getSensor().getKey()) - 1;
                // When the last request for a key is released, both maps drop the key and the sensor
                // is unregistered unless another key still uses it, so a later start registers it
                // again from scratch.
                if (listenerCount <= 0) {
                    Sensor removedSensor = activeSensors.remove(sensor.getSensor().getKey());
                    // Another key can hold the same Sensor, for instance a linear-accelerometer
                    // request that fell back to the accelerometer, and that key must keep
                    // receiving events.
                    if (!activeSensors.containsValue(removedSensor)) {
                        sensorManager.unregisterListener(this, removedSensor);
                    }
                    listenerCounts.remove(sensor.getSensor().getKey());
                } else {
                    listenerCounts.put(sensor.getSensor().getKey(), listenerCount);
                }
            }
        }
    }

    public synchronized void startCollecting(List<SensorEntry> sensors,  SensorDataListener listener) {

        if (sensors == null) {
            return;
        }

        // The listener is added even if every entry below turns out to be invalid.
        addListener(listener);

        for (SensorEntry sensor : sensors) {

            if (sensor.getSensor() == null
                    || sensor.getSensor().getKey() == null
                    || sensor.getSensor().getKey().isEmpty()) {
                Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "Sensor type is invalid, could not start collecting");
                continue;
            } else if (listenerCounts.containsKey(sensor.getSensor().getKey())) {
                // An already active key only gains a count; its registration and rate stay as
                // first set, so a later start with another rate changes nothing.
                Integer listenerCount = listenerCounts.get(sensor.getSensor().getKey()) + 1;
                listenerCounts.put(sensor.getSensor().getKey(), listenerCount);
            } else {
                Sensor sensorObj = sensorManager.getDefaultSensor(sensor.getSensor().getCode());
                // Without a linear-acceleration sensor the plain accelerometer is used instead;
                // sensorObj is still null if neither exists.
                if (sensorObj == null && sensor.getSensor() == SensorType.LINEAR_ACCELEROMETER) {
                    sensorObj = sensorManager.getDefaultSensor(SensorType.ACCELEROMETER.getCode());
                }

                // Sampling period in microseconds derived from the requested frequency
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // A frequency of 50 gives 20000 microseconds; the frequency must be nonzero or
                    // the integer division throws ArithmeticException. The fourth argument is the
                    // maximum report latency used for batching.
                    sensorManager.registerListener(this, sensorObj, 1000000 / sensor.getRate().frequency, sensor.getRate().latency);
                } else {
                    sensorManager.registerListener(this, sensorObj, 1000000 / sensor.getRate().frequency);

                }


                activeSensors.put(sensor.getSensor().getKey(), sensorObj);
                listenerCounts.put(sensor.getSensor().getKey(), 1);
            }

        }
    }

    /**
     * Only stops delivery to this listener; registrations and counts stay, so the sensors keep
     * running until stopCollecting releases them.
     */
    public void removeListener(SensorDataListener listener) {
        listeners.remove(listener);
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Forward to all registered listeners.
        for (SensorDataListener listener : listeners) {
            listener.onAccuracyChanged(SensorType.fromCode(sensor.getType()), accuracy);
        }
    }

    @Override
    final public void onSensorChanged(SensorEvent event) {
        for (SensorDataListener listener : listeners) {
            listener.onSensorChanged(SensorType.fromCode(event.sensor.getType()), event);
        }
    }
}
