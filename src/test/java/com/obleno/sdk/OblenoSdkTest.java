package com.obleno.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.util.Base64;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.obleno.sdk.ads.AdKeyValues;
import com.obleno.sdk.companionView.OblenoCompanionView;
import com.obleno.sdk.companionView.a_2;
import com.obleno.sdk.companionView.b_2;
import com.obleno.sdk.device.info.DeviceInfo;
import com.obleno.sdk.device.info.UploadType;
import com.obleno.sdk.sonar.SonarSerializer;
import com.obleno.sdk.tracking.CompanionAdManager;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stubs.AdServer;
import stubs.StandInServer;

/** The SDK as the app starts it (Laylio1Application), against the ad server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OblenoSdkTest {
    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertTrue(condition.call());
    }

    /** Text fields of a protobuf message by field number, read off the wire. */
    static Map<Integer, String> strings(byte[] message) throws Exception {
        Map<Integer, String> fields = new HashMap<>();
        CodedInputByteBufferNano in = CodedInputByteBufferNano.newInstance(message);
        for (int tag; (tag = in.readTag()) != 0; ) {
            if ((tag & 7) == 2) {
                fields.put(tag >>> 3, new String(in.readBytes(), "UTF-8"));
            } else {
                in.skipField(tag);
            }
        }
        return fields;
    }

    @Test
    public void streamUrlCarriesTheSdkAndSonarParameters() throws Exception {
        await(() -> c_2.a("http://127.0.0.1:18080/stream/fm").contains("SON_OK"));
        String url = c_2.a("http://127.0.0.1:18080/stream/fm?x=1");
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/stream/fm?x=1&aw_0_1st.version=6.3.1&aw_0_1st.ts="));
        assertTrue(url, url.contains("&aw_0_son.gender=female&aw_0_son.age=25-34&aw_0_son.musicTaste=pop%2Cjazz&"));
        assertTrue(url, url.endsWith("&aw_0_1st.suppstatus=LOC_NOI-SON_OK"));
    }

    @Test
    public void sessionPingsTheMetricsServerUntilStopped() throws Exception {
        int before = AdServer.hits("/metrics").size();
        c_2.b(c_2.a("http://127.0.0.1:18080/stream/fm"));
        await(() -> AdServer.hits("/metrics").size() >= before + 2);
        List<AdServer.Hit> pings = AdServer.hits("/metrics");
        assertTrue(pings.get(before).uri.contains("aw_0_1st.version=6.3.1"));
        // the redirect hands out the listening session, which the next ping carries
        assertTrue(pings.get(before + 1).uri.contains("listeningSessionID="));
        c_2.a();
        int stopped = AdServer.hits("/metrics").size();
        Thread.sleep(1500);
        assertEquals(stopped, AdServer.hits("/metrics").size());
    }

    @Test
    public void profileUploadDecodesBackToTheDeviceData() throws Exception {
        HashMap<String, Object> profile = DeviceInfo.buildProfileInfo(RuntimeEnvironment.getApplication());
        HashMap<String, Object> storage = new HashMap<>();
        storage.put("AvailableInternalStorage", 1000L);
        storage.put("TotalInternalStorage", 4000L);
        profile.put("storageInfo", storage);
        Map<Integer, String> fields = strings(SonarSerializer.serialize(UploadType.PROFILE, profile));
        assertTrue(fields.containsKey(11));
        assertEquals(profile.get("bundleId"), fields.get(8));
        assertEquals(profile.get("bundleVersion"), fields.get(9));
        assertEquals(profile.get("ClientVersion"), fields.get(6));
        // the app's start uploaded one as well
        await(() -> !AdServer.hits("/sonar/profile").isEmpty());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), strings(AdServer.hits("/sonar/profile").get(0).body).get(8));
    }

    @Test
    public void adMetadataShowsTheCompanionPageUntilTheAdEnds() throws Exception {
        b_2 zones = new b_2();
        zones.a = "5";
        zones.b = "6";
        c_2.a(zones);
        final List<String> events = new ArrayList<>();
        OblenoCompanionView view = new OblenoCompanionView(RuntimeEnvironment.getApplication());
        view.setCompanionListener(new a_2() {
            @Override
            public void onCompanionViewDidDisplayAd(OblenoCompanionView companionView) {
                events.add("displayed");
            }

            @Override
            public void onCompanionViewOutOfContext(OblenoCompanionView companionView) {
                events.add("out of context");
            }
        });
        c_2.a(new f_2("StreamTitle", "Song - Artist adwData=" + b64("adId=9") + "," + b64("duration=15000") + "," + b64("ctx=" + b64("summer")) + ","));
        await(() -> events.contains("displayed"));
        assertTrue(AdServer.hits("afr.php").stream().anyMatch(hit -> hit.uri.contains("aw_0_1st.zoneid=6&aw_0_1st.context=" + b64("summer"))));
        // the ad ends after its duration and the view is cleared
        ShadowLooper.idleMainLooper(18, TimeUnit.SECONDS);
        assertEquals("out of context", events.get(events.size() - 1));
    }

    /** The SDK keeps the config it had; when the server can't give one it goes on with that, here without the refresh interval. */
    @Test
    @Config(application = Application.class)
    public void companionPageShowsWhenTheConfigHasNoRefreshInterval() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String served = new String(Files.readAllBytes(StandInServer.data("ads/laylio.xml").toPath()), "UTF-8");
        app.getSharedPreferences("OblenoSdkSettings", Context.MODE_PRIVATE).edit()
                .putString("config", served.replaceAll("<sdk-companion-refresh-interval>.*</sdk-companion-refresh-interval>", "")).commit();
        c_2.a(app, new OblenoSDKServer("ads.obleno.com", "http"), "kept-only", new OblenoSDKConfig());
        await(() -> !AdServer.hits("/sdk/config/kept-only.xml").isEmpty());
        final List<String> events = new ArrayList<>();
        OblenoCompanionView view = new OblenoCompanionView(app);
        view.setCompanionListener(new a_2() {
            @Override
            public void onCompanionViewDidDisplayAd(OblenoCompanionView companionView) {
                events.add("displayed");
            }
        });
        view.load("http://ads.obleno.com/www/delivery/afr.php?aw_0_1st.context=summer", null);
        await(() -> events.contains("displayed"));
        // the page fetch waits as long as with the served config
        assertEquals(10000, CompanionAdManager.refreshInterval);
    }

    @Test
    public void durationSplitAcrossChunksSurvives() {
        AdKeyValues.fromChunk(","); // ends whatever an earlier stream left pending
        assertNull(AdKeyValues.fromChunk(b64("duration=30")));
        assertEquals(30, AdKeyValues.fromChunk("," + b64("adId=7") + ",").getDuration());
    }

    private static String b64(String text) {
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    @Test
    public void adwDataChunksBecomeAdKeyValues() {
        String context = b64("zone^|i:" + b64("info"));
        // the last token is incomplete until the next chunk ends it
        assertNull(AdKeyValues.fromChunk(b64("adId=42").substring(0, 4)));
        AdKeyValues values = AdKeyValues.fromChunk(b64("adId=42").substring(4) + "," + b64("duration=15000") + "," + b64("ctx=" + context) + ",");
        assertEquals("42", values.getAdId());
        assertEquals(15000, values.getDuration());
        assertEquals(context, values.getContext());
        assertEquals("info", values.getContextInfo().getData());
    }
}
