/*
 * Detects a shake on the device from accelerometer readings. Each ACCELEROMETER or
 * LINEAR_ACCELEROMETER reading is marked as above or below a magnitude threshold and appended to a
 * time-ordered linked window, whose nodes are reused through a free-list pool. The window is
 * tested after each append, and a detected shake clears it and calls runOnMainThread. reset
 * registers this object with the SensorCollector, and onFinish unregisters it.
 */
package com.obleno.sdk.interactiveAds.shake;

import android.content.Context;
import android.hardware.SensorEvent;

import com.obleno.sdk.SdkSettings;
import com.obleno.sdk.csapi.adinfo.vo.interactive.InteractiveEvent;
import com.obleno.sdk.csapi.adinfo.vo.interactive.MethodElement;
import com.obleno.sdk.sensor2.SensorCollector;
import com.obleno.sdk.sensor2.SensorDataListener;
import com.obleno.sdk.sensor.AdInteraction;
import com.obleno.sdk.sensor.SensorType;

public class ThresholdShakeAd extends ShakeAd implements SensorDataListener {
    SensorCollector collector;

    /**
     * Bound on the acceleration magnitude, compared in squared form, so 15 becomes 225.
     */
    private int magnitudeThreshold = 15;

    static class SensorSample {
        long timestamp;
        boolean aboveThreshold;
        SensorSample next;
    }

    /**
     * Last-in first-out free list: obtain pops the most recently recycled node and allocates only
     * when the list is empty.
     */
    static class SamplePool {

        private SensorSample head;

        SensorSample obtain() {
            SensorSample out = head;
            if (out == null) out = new SensorSample();
            else head = out.next;
            return out;
        }

        void recycle(SensorSample s) {
            s.next = head;
            head = s;
        }
    }

    /**
     * Nodes run from head (oldest) to tail (newest), and count and aboveCount are kept in step
     * with them on every add, evict and clear.
     */
    static class SampleWindow {

        private SensorSample head;
        private SensorSample tail;
        private int count;
        private int aboveCount;

        private final SamplePool pool = new SamplePool();

        void clear() {
            SensorSample s = head;
            while (s != null) {
                SensorSample next = s.next;
                pool.recycle(s);
                s = next;
            }
            head = null;
            tail = null;
            count = 0;
            aboveCount = 0;
        }

        void evictOld(long oldestAllowed) {
            // Eviction stops once three samples remain, so age alone never empties a short window.
            // Testing the difference rather than comparing directly keeps the check valid across
            // long overflow.
            while (count >= 4 && head != null && oldestAllowed - head.timestamp > 0) {
                final SensorSample front = head;
                if (front.aboveThreshold) aboveCount--;
                count--;
                head = front.next;
                if (head == null) tail = null;
                pool.recycle(front);
            }
        }

        void add(long timestampNs, boolean aboveThreshold) {
            // SensorEvent timestamps are in nanoseconds, so the cutoff is 500 ms before the new
            // sample.
            evictOld(timestampNs - 500_000_000L);

            SensorSample s = pool.obtain();
            s.timestamp = timestampNs;
            s.aboveThreshold = aboveThreshold;
            s.next = null;

            if (tail != null) tail.next = s;
            tail = s;
            if (head == null) head = s;

            count++;
            if (aboveThreshold) aboveCount++;
        }

        /*
         * A shake is reported when the window spans at least 250 ms and
         * at least three quarters of its samples exceed the threshold.
         */
        boolean isShake() {
            // The required count is floor(n/2) + floor(n/4): 10 samples need 5 + 2 = 7 above the
            // threshold, and 3 samples need 1 + 0 = 1.
            return tail != null
                    && head != null
                    && tail.timestamp - head.timestamp >= 250_000_000L
                    && aboveCount >= (count >> 1) + (count >> 2);
        }
    }

    private final SampleWindow window = new SampleWindow();

    public ThresholdShakeAd(SensorCollector collector,
                            InteractiveEvent ad) {

        super(null, ad);
        this.collector = collector;
    }

    public static ThresholdShakeAd create(Context context,
                                          InteractiveEvent ad) {
        SensorCollector collector = SensorCollector.getInstance(context);
        return new ThresholdShakeAd(collector, ad);
    }

    private boolean exceedsThreshold(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // A reading of (10, 10, 5) gives 225, which is not above 225, while (10, 10, 6) gives 236,
        // which is.
        return (x * x + y * y + z * z)
                > (double) magnitudeThreshold * magnitudeThreshold;
    }

    @Override
    public void onAccuracyChanged(SensorType type, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorType type, SensorEvent event) {
        if (type == SensorType.ACCELEROMETER || type == SensorType.LINEAR_ACCELEROMETER) {
            boolean aboveThreshold = exceedsThreshold(event);
            long timestamp = event.timestamp;
            window.add(timestamp, aboveThreshold);
            if (window.isShake()) {
                // Clearing first means the next shake needs a fresh 250 ms span of samples.
                window.clear();
                runOnMainThread();
            }
        }
    }

    @Override
    protected void onFinish() {
        MethodElement function = ad.getMethod();
        AdInteraction cc = SdkSettings.getInstance().getInteraction(function.getMethodType());
        // Stops the same sensor set that reset starts, looked up from the interaction for the ad's
        // method type.
        this.collector.stopCollecting(cc.getSensors());
        this.collector.removeListener(this);
    }

    @Override
    public void reset() {
        MethodElement function = ad.getMethod();
        AdInteraction cc = SdkSettings.getInstance().getInteraction(function.getMethodType());

        if (this.collector != null) {
            this.collector.startCollecting(cc.getSensors(), this);
        }
    }
}
