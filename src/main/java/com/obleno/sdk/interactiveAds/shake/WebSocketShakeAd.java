/*
 * Hands shake detection to a remote WebSocket service and forwards raw sensor readings to it. The
 * constructor opens the connection. On open, the client sends a serialized AdDescriptor for the
 * device and ad, then starts a Timer that passes an upload job to SdkExecutors.executor every
 * intervalMillis. Sensor callbacks append samples to a list, and each upload job drains that list
 * into a MetricsBatch, serializes it and sends it, with uploadLock keeping those two sides from
 * touching the list and batch at once. A text reply of true or ShakeDetected calls
 * runOnMainThread, and an abnormal close or a socket error calls notifyError.
 */
package com.obleno.sdk.interactiveAds.shake;

import android.content.Context;
import android.hardware.SensorEvent;

import com.obleno.sdk.SdkExecutors;
import com.obleno.sdk.SdkSettings;
import com.obleno.sdk.csapi.adinfo.vo.interactive.InteractiveEvent;
import com.obleno.sdk.csapi.adinfo.vo.interactive.MethodElement;
import com.obleno.sdk.csapi.adinfo.vo.interactive.action.MethodType;
import com.obleno.sdk.device.info.DeviceInfo;
import com.obleno.sdk.sensor.collector.config.impl.GestureConfig;
import com.obleno.sdk.sensor2.SensorCollector;
import com.obleno.sdk.sensor2.SensorDataListener;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.interactiveAds.protocol.InteractiveAdProtos.AdDescriptor;
import com.obleno.sdk.interactiveAds.protocol.InteractiveAdProtos.MetricsBatch;
import com.obleno.sdk.sensor.AdInteraction;
import com.obleno.sdk.sensor.SensorType;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketShakeAd
        extends ShakeAd
        implements SensorDataListener {

    private final static String TAG = "b";

    private final boolean enabled = true;

    /**
     * A single permit, so appending a sample and draining the list into a batch never overlap.
     */
    private final Semaphore uploadLock = new Semaphore(1);

    private HashMap<String, ArrayList<Object>> dataMap;
    private SensorCollector collector;

    WebSocketClient socket;
    private int intervalMillis;

    private Timer timer;
    private MetricsBatch batch;
    private List<MetricsBatch.MetricsEvent> samples;

    /**
     * Copies the three axis values, the accuracy as eventType, and the raw event timestamp
     * unchanged. Any exception is swallowed, so if values has fewer than three entries, the sample
     * comes back with only the fields set before the failure.
     */
    public static MetricsBatch.MetricsEvent createSample(SensorEvent event) {
        MetricsBatch.MetricsEvent eventModel = new MetricsBatch.MetricsEvent();
        try {

            eventModel.valueA = event.values[0];
            eventModel.valueB = event.values[1];
            eventModel.valueC = event.values[2];
            eventModel.eventType = event.accuracy;

            long millis = event.timestamp;
            eventModel.timestampMillis = millis;
            eventModel.active = !SdkExecutors.isInBackground();

        } catch (Exception ignored) {
        }
        return eventModel;
    }


    public static WebSocketShakeAd create(Context context, InteractiveEvent ad) {
        // Uses the detector configuration of the SHAKE interaction, which must be a GestureConfig
        // or the cast throws.
        GestureConfig cc = (GestureConfig) SdkSettings.getInstance().getInteraction(MethodType.SHAKE).getDetectorConfig();
        return create(context, ad, cc);
    }

    public static WebSocketShakeAd create(Context context, InteractiveEvent ad, GestureConfig cc) {
        SensorCollector collector = SensorCollector.getInstance(context);
        return new WebSocketShakeAd(context, collector, ad, cc.getServiceUrl(), cc.getUploadInterval());
    }

    public WebSocketShakeAd(final Context context, SensorCollector collector, final InteractiveEvent ad, final String serviceUrl, final int intervalMillis) {
        super(context, ad);

        this.collector = collector;
        this.dataMap = new HashMap<>();
        this.intervalMillis = intervalMillis;

        batch = new MetricsBatch();
        samples = new ArrayList<>();

        URI uri = null;
        try {
            uri = new URI(serviceUrl);
        } catch (URISyntaxException ex) {
            Logger.log(LoggingBehavior.ERRORS, TAG, "Exception type: " + ex.getClass().getSimpleName() + " with message: " + ex.getMessage());
        } catch (Exception ex) {
        }

        // A malformed URL leaves uri null and an empty one is skipped. In both cases no socket is
        // created, and reset then reports an error.
        if (uri != null && !serviceUrl.isEmpty()) {
            Map<String, String> customHeaders = new HashMap<>();
            customHeaders.put("Origin", "http://sdk-origin.example");
            // The client uses the RFC 6455 protocol draft, a fixed Origin header and a 10000 ms
            // connect timeout.
            socket = new WebSocketClient(uri, new org.java_websocket.drafts.Draft_6455(), customHeaders, 10000) {

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    String statusString = "WebSocket Close - code: " + code + " reason: " + reason;
                    // Code 1000 is the WebSocket normal closure; any other code is reported
                    // through notifyError.
                    if (code != 1000) {
                        notifyError(statusString);
                    } else {
                        Logger.log(LoggingBehavior.INFORMATIONAL, TAG, statusString);
                    }
                }

                @Override
                public void onMessage(String message) {
                    Logger.log(LoggingBehavior.INFORMATIONAL, TAG, "WebSocket receivedMessage=" + message);
                    // A text that parses as boolean true, or ShakeDetected in any letter case,
                    // counts as a detected shake; any other message is only logged.
                    if (Boolean.parseBoolean(message) || message.equalsIgnoreCase("ShakeDetected")) {
                        runOnMainThread();
                    }
                }

                @Override
                public void onError(Exception ex) {
                    notifyError("WebSocket Error " + ex.getMessage());
                }

                @Override
                public void onOpen(ServerHandshake handshake) {
                    Logger.log(LoggingBehavior.INFORMATIONAL, TAG, "WebSocket Opened");
                    try {
                        AdDescriptor device = DeviceInfo.createDescriptor(WebSocketShakeAd.this.context, ad);
                        byte[] deviceArray = AdDescriptor.toByteArray(device);
                        Logger.log(LoggingBehavior.INFORMATIONAL, TAG, "WebSocket initMessage data.length=" + deviceArray.length);
                        // The descriptor goes out before the timer starts, so the service receives
                        // it ahead of every metrics batch. If building it throws, the timer never
                        // starts and no batches are sent.
                        WebSocketShakeAd.this.socket.send(deviceArray);
                        notifyListenerFinished();
                    } catch (Exception ex) {
                        Logger.log(LoggingBehavior.ERRORS, TAG, "Exception type: " + ex.getClass().getSimpleName() + " with message: " + ex.getMessage());
                    }
                }
            };

            socket.connect();
        }
    }

    private void sendData(byte[] deviceArray) {
        // Sends only while the socket is open; otherwise the batch is dropped, and the caller has
        // already cleared its samples.
        if (socket != null && socket.getReadyState() == WebSocket.READYSTATE.OPEN) {
            try {
                socket.send(deviceArray);
            } catch (Exception ex) {
                Logger.log(LoggingBehavior.ERRORS, TAG, "WebSocket ex=" + ex.getMessage());
            }
        }
    }

    private void loadExtendableTime() {
        try {
            SdkExecutors.executor.execute(new Runnable() {
                @Override
                public void run() {
                    // tracks whether the lock is still held, so it is released exactly once
                    boolean locked = false;
                    try {
                        uploadLock.acquire();
                        locked = true;

                        // toArray reuses batch.events when it is large enough and otherwise
                        // allocates a new array sized to the list.
                        batch.events = samples.toArray(batch.events);
                        byte[] batchArray = MetricsBatch.toByteArray(batch);

                        batch.clear();
                        samples.clear();
                        // The lock is released before sending, so a slow network write does not
                        // block sensor callbacks that are waiting to append.
                        uploadLock.release();
                        locked = false;

                        sendData(batchArray);
                    } catch (Throwable ex) {
                        Logger.log(LoggingBehavior.ERRORS, TAG, "uploadData() exception=" + ex.getMessage());
                    } finally {
                        if (locked) {
                            uploadLock.release();
                        }
                    }
                }
            });
        } catch (Exception ex) {
            Logger.log(LoggingBehavior.INFORMATIONAL, TAG, "uploadData() exception=" + ex.getMessage());
        }
    }

    private void notifyListenerFinished() {
        if (timer == null) {
            timer = new Timer();
            // The first upload runs one interval after the socket opens, then every interval at a
            // fixed rate. Each run only queues work on the executor, so serialization and sending
            // never hold the Timer thread.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    loadExtendableTime();
                }
            }, this.intervalMillis, this.intervalMillis);
        }
    }


    @Override
    public void onAccuracyChanged(SensorType sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorType sensor, SensorEvent event) {
        // Every sensor type is buffered here, and samples keep accumulating until the first upload
        // after the socket opens.
        try {
            uploadLock.acquire();
            samples.add(createSample(event));
        } catch (Exception ex) {
            Logger.log(LoggingBehavior.ERRORS, TAG, "Exception type: " + ex.getClass().getSimpleName() + " with message: " + ex.getMessage());
        } finally {
            uploadLock.release();
        }
    }

    @Override
    public void onFinish() {
        MethodElement function = ad.getMethod();
        AdInteraction cc = SdkSettings.getInstance().getInteraction(function.getMethodType());

        // Stops the sensors, then the timer, then the socket. Because socket is then set to null,
        // a later reset reports an error instead of restarting collection.
        if (this.collector != null) {
            this.collector.stopCollecting(cc.getSensors());
            this.collector.removeListener(this);
        }
        if (this.timer != null) {
            this.timer.cancel();
            this.timer.purge();
            this.timer = null;
        }
        if(socket != null) {
            socket.close();
            socket = null;
        }
    }

    @Override
    public void reset() {
        MethodElement function = ad.getMethod();
        AdInteraction cc = SdkSettings.getInstance().getInteraction(function.getMethodType());

        // Collection needs both a collector and a socket. A socket that is not yet open still
        // qualifies, and its samples wait for the timer.
        if (this.collector != null && this.socket != null) {
            this.collector.startCollecting(cc.getSensors(), this);
        } else {
            String message = this.collector == null ? "Collector is null" : "WebSocket is null";
            notifyError(message);
        }
    }
}
