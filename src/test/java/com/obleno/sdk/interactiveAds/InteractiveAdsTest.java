package com.obleno.sdk.interactiveAds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

import android.hardware.SensorManager;
import android.os.Looper;
import android.util.Base64;

import com.obleno.sdk.AdData;
import com.obleno.sdk.AdwMetadata;
import com.obleno.sdk.Listener;
import com.obleno.sdk.OblenoSDKConfig;
import com.obleno.sdk.OblenoSDKServer;
import com.obleno.sdk.SdkExecutors;
import com.obleno.sdk.SdkSettings;
import com.obleno.sdk.ads.AdKeyValues;
import com.obleno.sdk.c_2;
import com.obleno.sdk.csapi.AdResponseEntry;
import com.obleno.sdk.csapi.adinfo.vo.interactive.InteractiveEventList;
import com.obleno.sdk.csapi.adinfo.vo.interactive.action.ActionType;
import com.obleno.sdk.csapi.adinfo.vo.interactive.action.MethodType;
import com.obleno.sdk.csapi.request.AdRequestManager;
import com.obleno.sdk.events.EventSource;
import com.obleno.sdk.OblenoAdEvent;
import com.obleno.sdk.csapi.adinfo.vo.interactive.ActionElement;
import com.obleno.sdk.csapi.adinfo.vo.interactive.InteractiveEvent;
import com.obleno.sdk.csapi.adinfo.vo.interactive.MethodElement;
import com.obleno.sdk.interactiveAds.actions.ActionFactory;
import com.obleno.sdk.interactiveAds.actions.ActionListener;
import com.obleno.sdk.interactiveAds.actions.BaseAction;
import com.obleno.sdk.interactiveAds.actions2.BrowserAction;
import com.obleno.sdk.interactiveAds.actions2.CallAction;
import com.obleno.sdk.interactiveAds.actions2.EmailAction;
import com.obleno.sdk.interactiveAds.actions2.ImageAction;
import com.obleno.sdk.interactiveAds.actions2.MapAction;
import com.obleno.sdk.interactiveAds.actions2.PassFileAction;
import com.obleno.sdk.interactiveAds.actions2.SkipAction;
import com.obleno.sdk.interactiveAds.elements.ElementListener;
import com.obleno.sdk.interactiveAds.elements.InteractiveElement;
import com.obleno.sdk.interactiveAds.notification.NotificationDialog;
import com.obleno.sdk.interactiveAds.shake.ThresholdShakeAd;
import com.obleno.sdk.sensor.SensorType;
import com.obleno.sdk.sensor2.SensorCollector;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import sg.vallavio.laylio.OblenoCompanionDialogActivity;
import stubs.AdServer;
import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InteractiveAdsTest {
    private final Application context = RuntimeEnvironment.getApplication();

    private static ActionElement action(String json) throws Exception {
        return new ActionElement(new JSONObject(json));
    }

    @Test
    public void factoryMapsEachActionTypeToItsAction() throws Exception {
        assertTrue(ActionFactory.createAction(action("{id:'browse'}")) instanceof BrowserAction);
        assertTrue(ActionFactory.createAction(action("{id:'navigate'}")) instanceof MapAction);
        assertTrue(ActionFactory.createAction(action("{id:'call'}")) instanceof CallAction);
        assertTrue(ActionFactory.createAction(action("{id:'sendEmail'}")) instanceof EmailAction);
        assertTrue(ActionFactory.createAction(action("{id:'downloadPassFile'}")) instanceof PassFileAction);
        assertTrue(ActionFactory.createAction(action("{id:'downloadImageFile'}")) instanceof ImageAction);
        assertTrue(ActionFactory.createAction(action("{id:'SKIP'}")) instanceof SkipAction);
        assertNull(ActionFactory.createAction(action("{id:'teleport'}")));
        assertNull(ActionFactory.createAction(action("{}")));
    }

    @Test
    public void browseOpensItsUrlAndReportsStartedOrError() throws Exception {
        final List<String> events = new ArrayList<>();
        ActionListener listener = new ActionListener() {
            @Override
            public void onActionComplete(BaseAction action) {
                events.add("complete");
            }

            @Override
            public void onActionEvent(String event, ActionElement actionElement) {
                events.add(event);
            }
        };
        BaseAction browse = ActionFactory.createAction(action("{id:'browse',params:{url:'http://127.0.0.1:18080/landing'}}"));
        browse.setListener(listener);
        browse.execute(context);
        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://127.0.0.1:18080/landing", opened.getDataString());
        assertEquals(Arrays.asList("started", "complete"), events);

        events.clear();
        BaseAction noUrl = ActionFactory.createAction(action("{id:'browse',params:{}}"));
        noUrl.setListener(listener);
        noUrl.execute(context);
        assertNull(shadowOf(context).getNextStartedActivity());
        assertEquals(Arrays.asList("error", "complete"), events);
    }

    @Test
    public void shakeNeedsAQuarterSecondOfMostlyStrongSamples() throws Exception {
        // samples 20 ms apart; 15 m/s² is the threshold
        assertEquals(0, shakes(repeat(50, 10f)));                   // a second of gentle motion
        assertEquals(0, shakes(repeat(10, 20f)));                   // strong, but only 180 ms
        assertEquals(0, shakes(repeat(10, 20f, 5f)));               // 380 ms, half of it strong
        assertEquals(1, shakes(repeat(5, 20f, 20f, 20f, 5f)));      // three quarters strong
        assertEquals(1, shakes(repeat(20, 20f)));                   // the window is cleared after a shake
    }

    private static float[] repeat(int times, float... pattern) {
        float[] out = new float[times * pattern.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = pattern[i % pattern.length];
        }
        return out;
    }

    /** Feeds one new detector accelerometer samples of the given magnitudes; returns the shakes it reported. */
    private int shakes(float... magnitudes) throws Exception {
        ThresholdShakeAd shake = new ThresholdShakeAd(null, new InteractiveEvent(new JSONObject("{method:{id:'shake'},actionType:{id:'browse'}}")));
        final int[] shakes = {0};
        shake.setListener(new QuietListener() {
            @Override
            public void onElementClosed(InteractiveElement element) {
                shakes[0]++;
            }
        });
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION);
        for (int i = 0; i < magnitudes.length; i++) {
            SensorEvent event = SensorEventBuilder.newBuilder().setSensor(sensor).setTimestamp(i * 20_000_000L)
                    .setValues(new float[]{magnitudes[i] * 0.6f, magnitudes[i] * 0.8f, 0f}).build();
            shake.onSensorChanged(SensorType.LINEAR_ACCELEROMETER, event);
        }
        return shakes[0];
    }

    @Test
    public void interactiveEventsAreParsedFromTheAdsVast() throws Exception {
        List<AdResponseEntry> entries;
        try (InputStream vast = new FileInputStream(StandInServer.data("ads/vast-2001.xml"))) {
            entries = new AdRequestManager(context).parseAdStream(vast, AdData.AdMode.SERVER_SIDE);
        }
        List<InteractiveEvent> events = entries.get(0).interactiveInfo.getEvents();
        assertEquals(1, events.size());
        assertEquals(MethodType.SHAKE, events.get(0).getMethod().getMethodType());
        assertEquals("5000", events.get(0).getMethod().getParams().get("extendableTimeInMillis"));
        assertEquals("http://ads.obleno.com/track?e=shake", events.get(0).getMethod().getTrackingEvents().get(0).get("detected"));
        assertEquals(ActionType.BROWSE, events.get(0).getActionType().getAction());
        assertEquals("http://ads.obleno.com/track?e=landing", events.get(0).getActionType().getParams().get("url"));
        // an entry that is not an object ends the list; what came before it stays
        assertEquals(1, new InteractiveEventList("{events:[{method:{id:'speech'}},7,{method:{id:'shake'}}]}").getEvents().size());
        assertEquals(0, new InteractiveEventList("not json").getEvents().size());
    }

    @Test
    public void streamAdWithShakeOpensTheBrowseUrlWhenTheListenerShakes() throws Exception {
        InteractiveAdsManager2 manager = sdkInteractiveAds();
        // the collector is process-wide: events go through the sensor manager it registered with
        Field field = SensorCollector.class.getDeclaredField("sensorManager");
        field.setAccessible(true);
        SensorManager sensors = (SensorManager) field.get(SensorCollector.getInstance(context));
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION);
        shadowOf(sensors).addSensor(sensor);
        manager.onAdData(streamAd());
        for (int i = 0; i < 200 && shadowOf(sensors).getListeners().isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 0; i < 20; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                    .setTimestamp(i * 20_000_000L).setValues(new float[]{12f, 16f, 0f}).build());
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://ads.obleno.com/track?e=landing", opened.getDataString());
        for (int i = 0; i < 200 && AdServer.hits("e=shake").isEmpty(); i++) {
            Thread.sleep(25);
        }
        assertTrue(AdServer.hits("e=shake").get(0).uri.contains("shakeTimeOffset="));
    }

    @Test
    public void streamAdWithInAppNotificationShowsItsDialog() throws Exception {
        sdkInteractiveAds();
        for (int i = 0; i < 200 && !SdkSettings.getInstance().isInteractiveEnabled(); i++) {
            Thread.sleep(25); // the stand-in's config enables interactive ads
        }
        // the stream's ad metadata, handed to the SDK as the app's companion window does
        String ctx = b64("z:1^|i:" + b64("http://ads.obleno.com/vast/4.0/request/2002"));
        Intent intent = new Intent(context, OblenoCompanionDialogActivity.class).putExtra("obleno_companion_duration", 30000)
                .putExtra("obleno_companion_html", "").putExtra("adwData=", "adwData=" + b64("adId=2002") + "," + b64("duration=30000") + "," + b64("ctx=" + ctx) + ",");
        Robolectric.buildActivity(OblenoCompanionDialogActivity.class, intent).setup();
        for (int i = 0; i < 200 && AdServer.hits("e=displayed").isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // shown in the activity in front once its media page loaded; the "displayed" event was tracked
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NotificationDialog);
        assertTrue(dialog.isShowing());
        assertEquals(1, AdServer.hits("e=displayed").size());
        // closing it counts on the SDK's clock, which runs from the ad's metadata
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void wrappedStreamAdWithInAppNotificationShowsItsDialog() throws Exception {
        sdkInteractiveAds();
        for (int i = 0; i < 200 && !SdkSettings.getInstance().isInteractiveEnabled(); i++) {
            Thread.sleep(25);
        }
        // vast-2003 wraps the notification ad of vast-2002
        String ctx = b64("z:1^|i:" + b64("http://ads.obleno.com/vast/4.0/request/2003"));
        Intent intent = new Intent(context, OblenoCompanionDialogActivity.class).putExtra("obleno_companion_duration", 30000)
                .putExtra("obleno_companion_html", "").putExtra("adwData=", "adwData=" + b64("adId=2003") + "," + b64("duration=30000") + "," + b64("ctx=" + ctx) + ",");
        Robolectric.buildActivity(OblenoCompanionDialogActivity.class, intent).setup();
        for (int i = 0; i < 200 && !(ShadowDialog.getLatestDialog() instanceof NotificationDialog); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof NotificationDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void skipReRegistersTheStreamWithTheAdOrTheSongToSkip() throws Exception {
        InteractiveAdsManager2 manager = sdkInteractiveAds();
        final List<String> registered = new ArrayList<>();
        Listener stream = new Listener();
        stream.clock = new EventSource() {
            private long now;

            @Override
            public long getTimestamp() {
                return now += 1; // the stream plays on: 1 ms a reading
            }

            @Override
            public void reset() {
                registered.add("reset");
            }

            @Override
            public String getName() {
                return "http://127.0.0.1:18080/stream/s1?sdk=1";
            }

            @Override
            public void register(String listenerName, Listener listener) {
                registered.add(listenerName);
            }
        };
        manager.setStreamOptions(stream);
        manager.onAdData(streamAd());
        manager.getAdInfoListener().onMetadataList(Collections.singletonList(metadata("http://127.0.0.1:18080/ad/2001")));
        ActionFactory.createAction(action("{id:'skip',params:{skipOffsetInMillis:'0'}}")).execute(context);
        manager.getAdInfoListener().onMetadataList(Collections.singletonList(metadata("http://127.0.0.1:18080/song?title=Song")));
        ActionFactory.createAction(action("{id:'skip'}")).execute(context);
        assertEquals(Arrays.asList("reset", "http://127.0.0.1:18080/stream/s1?ais_skipad=2001",
                "reset", "http://127.0.0.1:18080/stream/s1?ais_skipsong=" + b64("http://127.0.0.1:18080/song?title=Song")), registered);
    }

    /** The ad's key values as the stream metadata carries them: its context names the ad to select. */
    private static AdKeyValues streamAd() {
        String ctx = b64("z:1^|i:" + b64("http://ads.obleno.com/vast/4.0/request/2001"));
        return AdKeyValues.fromChunk(b64("adId=2001") + "," + b64("duration=30000") + "," + b64("ctx=" + ctx) + ",");
    }

    private static AdwMetadata metadata(String url) {
        AdwMetadata metadata = new AdwMetadata("StreamTitle", "");
        metadata.url = url;
        return metadata;
    }

    /** The SDK as the app starts it, against the ad server stand-in; its interactive ads manager. */
    private InteractiveAdsManager2 sdkInteractiveAds() throws Exception {
        StandInServer.start();
        c_2.a(context, new OblenoSDKServer("ads.obleno.com", "http"), "laylio.xml", new OblenoSDKConfig());
        return (InteractiveAdsManager2) SdkExecutors.getInteractiveAdsManager();
    }

    private static String b64(String text) {
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    /** Ignores every element callback that a test does not override. */
    static class QuietListener implements ElementListener {
        @Override
        public void onElementFinished(InteractiveElement element) {
        }

        @Override
        public void onElementEvent(InteractiveElement element, OblenoAdEvent.AdEventType event) {
        }

        @Override
        public void onElementError(InteractiveElement element, Error error) {
        }

        @Override
        public void onElementMessage(InteractiveElement element, String message) {
        }

        @Override
        public void onElementAction(InteractiveElement element, String event, MethodElement method) {
        }

        @Override
        public void onElementClosed(InteractiveElement element) {
        }
    }
}
