/*
 * Gathers motion sensor events into per-sensor buffers and uploads them in batches, and also sends
 * periodic lightweight polling uploads that speed up while an ad plays. startSampling runs a
 * repeating sampling cycle, and each cycle registers this object as listener on the uploader set
 * through setReporter. While a cycle lasts, an upload timer flushes the buffers; when the sampling
 * duration ends, the cycle stops the sensors and does a final flush. onSensorChanged fills
 * sensorData and sensorCount, and uploadData2 swaps them out. Both guard the map with dataLock.
 * Timer ticks also check music playback and notify SonarManager when music has stayed off.
 */
package com.obleno.sdk.device.info;

import android.content.Context;
import android.hardware.SensorEvent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import com.obleno.sdk.SdkExecutors;
import com.obleno.sdk.SdkSettings;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.sensor.SensorType;
import com.obleno.sdk.sonar.SonarManager;
import com.obleno.sdk.sensor2.SensorDataListener;
import com.obleno.sdk.sensor.SensorEntry;
import com.obleno.sdk.ads.AdKeyValues;
import com.obleno.sdk.tracking.AdBreakManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The {@link SensorCollector} class collects sensor data and hands it over for upload.
 */
public class SensorCollector implements SensorDataListener {

    private final String logTag = SensorCollector.class.getSimpleName();
    /**
     * The comparison of two different literals is false, so the minimum batch is 100 events.
     */
    private static final int MIN_BATCH_SIZE = "release".equalsIgnoreCase("productionTests") ? 0 : 100;

    private Context context;

    private Handler mainHandler;
    private com.obleno.sdk.sensor2.SensorCollector uploader;
    private Timer sampleTimer;
    private Timer uploadTimer;
    private Timer pollingTimer;

    /**
     * Guards sensorData between the sensor callback and the upload task, which take the map from
     * different threads.
     */
    private final Semaphore dataLock = new Semaphore(1);
    private AtomicBoolean collecting = new AtomicBoolean(false);
    private AtomicBoolean pollingActive = new AtomicBoolean(false);

    private HashMap<String, ArrayList<Object>> sensorData;
    private AudioManager audioManager;

    /**
     * Counts events buffered since the last flush; it is reset only by uploadData2 and is read
     * without the lock.
     */
    AtomicInteger sensorCount = new AtomicInteger();
    /**
     * Wall-clock time of the first event added to an empty buffer map; it is sent as
     * firstEntryEpoch with each dynamic upload.
     */
    private long firstEventTime;
    /**
     * Set while a delayed music check is scheduled, so repeated timer ticks do not stack more
     * checks.
     */
    AtomicBoolean delayedCheckPending = new AtomicBoolean(false);

    @SuppressWarnings("FieldCanBeLocal")
    final long uploadPeriod = SdkSettings.getInstance().getDynamicUploadPeriod();
    private int musicCheckDelay = 10000;

    /**
     * Maps sensor type keys to the short buffer keys used in uploads; any other type uses its own
     * key.
     */
    private HashMap<String, String> sensorNames = new HashMap<String, String>() {{
            put(SensorType.ACCELEROMETER.getKey(), "acc");
            put(SensorType.GYROSCOPE.getKey(), "gyro");
        }
    };
    private final Semaphore spareLock;

    public SensorCollector(Context context) {
        spareLock = new Semaphore(1);
        this.context = context;
        firstEventTime = 0;
        sensorData = new HashMap<String, ArrayList<Object>>();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Ad payload with the ad's duration and id, stamped with the current epoch in milliseconds.
     */
    private HashMap<String, Object> buildAdParams(final AdKeyValues keyValues) {
        return new HashMap<String, Object>() {{
            put("adDuration", keyValues.getDuration());
            put("epoch", System.currentTimeMillis());
            put("adID", keyValues.getAdId());
        }};
    }


    /**
     * Replaces any running polling timer, so switching intervals never leaves two timers running;
     * the first tick comes one interval after the call.
     */
    private void startPolling(final long intervalMs) {
        cancelPollingTimer();
        pollingTimer = new Timer();
        pollingTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                checkMusicPlayback();
                // Skips a tick that fires more than half an interval late. For example, with a
                // 30000 ms interval, a tick running 16000 ms behind schedule only checks music and
                // sends nothing.
                if (System.currentTimeMillis() - scheduledExecutionTime() < intervalMs / 2) {
                    sendPollingData(null);
                }
            }
        }, intervalMs, intervalMs);
    }

    /**
     * Marks polling active and builds and uploads the payload on the shared executor, so timer and
     * ad callbacks never block on the upload; failures are only logged.
     */
    private void sendPollingData(final HashMap<String, Object> adInfos) {
        pollingActive.set(true);
        SdkExecutors.executor.execute(new Runnable(){
            public void run() {
                try {
                    HashMap<String, Object> params = DeviceInfo.buildMinimalInfo(context);

                    if (adInfos != null) {
                        params.put("adInfos", adInfos);
                    }

                    // UploadType.POOLING is sent with the label "polling".
                    SonarManager.upload(UploadType.POOLING, params);
                } catch (Exception e) {
                    Logger.log(LoggingBehavior.ERRORS, logTag, "startCollectingPollingSonarData() exception=" + e.toString());
                }
            }
        });
    }


    /**
     * Flushes buffered events only once at least MIN_BATCH_SIZE have arrived; smaller batches stay
     * buffered for a later flush.
     */
    private void uploadData2() {

        try {
            SdkExecutors.executor.execute(new Runnable() {
                public void run() {

                    try {
                        if (sensorCount.get() >= MIN_BATCH_SIZE) {
                            dataLock.acquire();
                            // HashMap.clone is shallow, so the event lists move to the copy and
                            // clear only empties the live map; the upload runs after the lock is
                            // released.
                            HashMap<String, Object> tmp = (HashMap<String, Object>) sensorData.clone();
                            sensorData.clear();
                            sensorCount.set(0);
                            dataLock.release();

                            sendDynamicData(tmp);

                        } else {
                            Logger.log(LoggingBehavior.ERRORS, logTag, "SensorDataContainer size under minimum limit." +
                                    " Container: " + sensorCount.get() + " Limit: " + MIN_BATCH_SIZE);
                        }
                    } catch (InterruptedException e) {
                        Logger.log(LoggingBehavior.ERRORS, logTag, e.getClass().getSimpleName() + ": " + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            Logger.log(LoggingBehavior.ERRORS, logTag, "uploadData() exception=" + e.getMessage());
        }
    }

    private void startUploadTimer(){
        cancelUploadTimer();
        uploadTimer = new Timer();
        uploadTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                checkMusicPlayback();
                // Same lateness rule as polling: an upload tick more than half of uploadPeriod
                // late is skipped.
                if (System.currentTimeMillis() - scheduledExecutionTime() < uploadPeriod / 2) {
                    uploadData2();
                }
            }
        }, uploadPeriod, uploadPeriod);
    }

    /**
     * Runs on the sampling timer thread; it needs mainHandler, which startSampling creates before
     * scheduling this.
     */
    private final void runSonarCycle() {
        final List<SensorEntry> sensors = SdkSettings.getInstance().getSensorTypes();
        startUploadTimer();

        if (uploader != null) {
            uploader.startCollecting(sensors, this);
        }

        // After the sampling duration, on the main thread, it stops the sensors, detaches this
        // listener, stops periodic uploads and flushes whatever reached the batch minimum.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                uploader.stopCollecting(sensors);
                uploader.removeListener(SensorCollector.this);
                cancelUploadTimer();
                uploadData2();
            }
        }, SdkSettings.getInstance().getSamplingDuration());
    }

    private void checkMusicPlayback() {
        // Music being off is confirmed by a second check musicCheckDelay (10000 ms) later; only if
        // it is still off is onMusicStopped reported.
        if (!audioManager.isMusicActive() && !delayedCheckPending.get()) {
            delayedCheckPending.set(true);
            // A new one-shot Timer is created for each delayed check.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    if (!audioManager.isMusicActive()) {
                        SonarManager.getInstance().onMusicStopped();
                    }
                    delayedCheckPending.set(false);
                }
            }, musicCheckDelay);
        }
    }

    private void cancelUploadTimer(){
        if (uploadTimer != null) {
            uploadTimer.cancel();
            uploadTimer.purge();
            uploadTimer = null;
        }
    }

    private void cancelPollingTimer(){
        if (pollingTimer != null) {
            pollingTimer.cancel();
            pollingTimer.purge();
            pollingTimer = null;
        }
    }

    public void start() {
        collecting.set(true);
        startPolling(SdkSettings.getInstance().getPollingInterval());
    }

    @Override
    public void onAccuracyChanged(SensorType type, int accuracy) {
        // We do not need this.
    }

    @Override
    public void onSensorChanged(SensorType type, SensorEvent event) {

        // The check runs before the increment, so at count 3000 one more event is accepted (count
        // 3001) and later events are dropped until a flush resets the count.
        if (sensorCount.get() > 3000) {
            Logger.log(LoggingBehavior.ERRORS, logTag, "SensorDataContainerCounter limit has been reached: 3000");
            return;
        }

        sensorCount.getAndIncrement();

        // An empty map means this is the first event since the last flush, so it sets the batch
        // start time.
        if (sensorData.isEmpty()) {
            firstEventTime = System.currentTimeMillis();
        }

        String key = sensorNames.get(type.getKey());
        key = key == null ? type.getKey() : key;
        ArrayList<Object> buffer = sensorData.get(key);
        if (buffer == null) {
            buffer = new ArrayList<Object>(1000);
        }

        try{
            dataLock.acquire();
            buffer.add(com.obleno.sdk.sensor2.SensorCollector.toMap(event));
            sensorData.put(key, buffer);
        } catch (InterruptedException e) {
            Logger.log(LoggingBehavior.ERRORS, logTag, e.getClass().getSimpleName() + ": " + e.getMessage());
        } finally{
            dataLock.release();
        }
    }

    public void setReporter(final com.obleno.sdk.sensor2.SensorCollector uploader){
        this.uploader = uploader;
    }

    /**
     * While collecting, an ad start sends an immediate polling upload carrying the ad details and
     * switches to the ad polling interval; an ad end restores the normal interval.
     */
    public void listenToAdEvents(AdBreakManager adBreakManager) {
        if (adBreakManager != null) {
            adBreakManager.addListener(new AdBreakManager.AdBreakListener() {
                @Override
                public void onAdStarted(AdKeyValues keyValues) {
                    if (collecting.get()) {
                        sendPollingData(buildAdParams(keyValues));
                        startPolling(SdkSettings.getInstance().getAdPollingInterval());
                    }
                }

                @Override
                public void onAdFinished(boolean wasSkipped) {
                    if (collecting.get()) {
                        startPolling(SdkSettings.getInstance().getPollingInterval());
                    }
                }
            });
        }
    }

    /**
     * Adds the base device parameters and the batch start time to the given map in place, then
     * uploads it as a dynamic batch.
     */
    public void sendDynamicData(HashMap<String, Object> adInfo) {
        adInfo.putAll(DeviceInfo.getBaseParams());
        adInfo.put("firstEntryEpoch", firstEventTime);
        SonarManager.upload(UploadType.DYNAMIC, adInfo);
    }

    public void stopPolling() {
        cancelPollingTimer();
    }

    /**
     * The first cycle runs immediately, then one runs every sampling period; late ticks are
     * skipped by the half-period rule.
     */
    public void startSampling() {
        if (mainHandler == null) {
            mainHandler =  new Handler(Looper.getMainLooper());
        }
        if (sampleTimer != null) {
            sampleTimer.cancel();
            sampleTimer.purge();
            sampleTimer = null;
        }
        sampleTimer = new Timer();
        sampleTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (System.currentTimeMillis() - scheduledExecutionTime() < SdkSettings.getInstance().getSamplingPeriod() / 2) {
                    runSonarCycle();
                }
            }
        }, 0, SdkSettings.getInstance().getSamplingPeriod());
    }

    /**
     * Expects setReporter to have been called. Polling is not stopped here; stopPolling does that.
     */
    public void stop() {
        if (sampleTimer != null) {
            sampleTimer.cancel();
            sampleTimer.purge();
            sampleTimer = null;
        }

        uploader.stopCollecting(SdkSettings.getInstance().getSensorTypes());
        uploader.removeListener(this);

        cancelUploadTimer();
        // Final flush, which still applies the batch minimum.
        uploadData2();
    }
}
