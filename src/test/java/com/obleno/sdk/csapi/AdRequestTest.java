package com.obleno.sdk.csapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obleno.sdk.AdData;
import com.obleno.sdk.AdRequestException;
import com.obleno.sdk.SdkExecutors;
import com.obleno.sdk.csapi.callback.AdRequestCallback;
import com.obleno.sdk.csapi.request.AdRequestManager;
import com.obleno.sdk.csapi.tracking.EventTracker2;
import com.obleno.sdk.csapi.tracking.TrackingEvent;
import com.obleno.sdk.fetch.SdkUtils;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.AdServer;
import stubs.StandInServer;

/** Client-side ad requests against the ad server stand-in's VAST files. */
@RunWith(RobolectricTestRunner.class)
public class AdRequestTest {
    private ArrayList<AdResponseEntry> ads;
    private AdRequestException error;

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    private void request(String zone) throws Exception {
        AdRequestParameters parameters = new AdRequestParameters();
        parameters.zoneId = zone;
        request(parameters);
    }

    private void request(AdRequestParameters parameters) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        parameters.referrer = "http://laylio.example/player";
        SdkExecutors.getApi().requestAdsWithCallback(parameters, new AdRequestCallback() {
            @Override
            public void onAdsReceived(ArrayList<AdResponseEntry> received) {
                ads = received;
                done.countDown();
            }

            @Override
            public void onError(AdRequestException e) {
                error = e;
                done.countDown();
            }
        });
        for (int i = 0; i < 100 && done.getCount() > 0; i++) {
            ShadowLooper.idleMainLooper();
            done.await(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(0, done.getCount());
    }

    private static void awaitHit(String part) throws Exception {
        for (int i = 0; i < 50 && AdServer.hits(part).isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertFalse(part, AdServer.hits(part).isEmpty());
    }

    @Test
    public void inlineAdIsReturnedAndItsTrackersReachTheServer() throws Exception {
        request("1001");
        assertEquals(1, ads.size());
        AdResponseEntry ad = ads.get(0);
        assertEquals("inline-1", ad.adId);
        assertEquals("creative-1", ad.creativeId);
        assertEquals(30, ad.duration);
        assertEquals("Summer sale", ad.adTitle);
        assertEquals("http://127.0.0.1:18080/media/summer-sale.mp3", ad.mediaUrl);
        assertTrue(AdServer.hits("/vast/4.0/request/1001?").get(0).uri.contains("aw_0_1st.referrer="));

        ad.getCreativeInfo().track(new TrackingEvent("creativeView"));
        for (EventTracker2 impression : ad.getCreativeInfo().source.impressionTrackers) {
            impression.track(new TrackingEvent("impression"), ad.getCreativeInfo().source);
        }
        awaitHit("e=creativeview&r=");
        awaitHit("e=impression&ts=");
        assertFalse(AdServer.hits("e=impression&ts=").get(0).uri.contains("[TIMESTAMP]"));
    }

    @Test
    public void wrapperLeadsToTheWrappedAd() throws Exception {
        request("1002");
        assertEquals(1, ads.size());
        assertEquals("inline-1", ads.get(0).adId);
        assertNotNull(ads.get(0).getCreativeInfo());
    }

    @Test
    public void eachAdOfAWrappedMultiAdResponseKeepsItsOwnTrackers() throws Exception {
        request("1005");
        assertEquals(2, ads.size());
        for (AdResponseEntry ad : ads) {
            // the wrapper's start tracker and the ad's own, none of the other ad's
            assertEquals(ad.adId, 2, ((List) ad.getCreativeInfo().source.extras.get("start")).size());
        }
    }

    @Test
    public void zoneRequestsAreSentAsTheAdEvents() throws Exception {
        ZoneRequest zone = new ZoneRequest();
        zone.zoneId = 1001;
        zone.maxAds = 2;
        AdRequestParameters parameters = new AdRequestParameters();
        parameters.adEvents = new ArrayList<>();
        parameters.adEvents.add(zone);
        request(parameters);
        List<AdServer.Hit> hits = AdServer.hits("/vast/4.0/request?adEvents=");
        assertEquals(1, hits.size());
        String events = URLDecoder.decode(hits.get(0).uri.split("adEvents=")[1].split("&")[0], "UTF-8");
        assertTrue(events, events.startsWith("[{") && events.contains("\"zoneId\":1001") && events.contains("\"maxAds\":2"));
    }

    @Test
    public void emptyOrBrokenResponseEndsInError() throws Exception {
        request("1003");
        assertNotNull(error);
        error = null;
        request("1004");
        assertNotNull(error);
    }

    @Test
    public void requestCarriesItsSessionAndParsedAdsTheirAdSystemAndExtensions() throws Exception {
        request("1001");
        List<AdServer.Hit> hits = AdServer.hits("/vast/4.0/request/1001?");
        String uri = hits.get(hits.size() - 1).uri;
        assertTrue(uri, uri.contains("&aw_0_1st.sessionid="));
        assertEquals("Obleno", ads.get(0).adSystem);
        // an inline ad with extensions
        String vast = "<VAST version='4.0'><Ad id='ext-1'><InLine><AdSystem>Laylio Ads</AdSystem><AdTitle>Sale</AdTitle>"
                + "<Impression>http://ads.obleno.com/track?e=impression</Impression><Creatives><Creative id='c'><Linear><Duration>00:00:30</Duration>"
                + "<MediaFiles><MediaFile type='audio/mpeg'>http://127.0.0.1:18080/media/summer-sale.mp3</MediaFile></MediaFiles></Linear></Creative></Creatives>"
                + "<Extensions><Extension type='AdServer'>laylio</Extension></Extensions></InLine></Ad></VAST>";
        List<AdResponseEntry> parsed = new AdRequestManager(RuntimeEnvironment.getApplication())
                .parseAdStream(new ByteArrayInputStream(vast.getBytes("UTF-8")), AdData.AdMode.CLIENT_SIDE);
        assertEquals("ext-1", parsed.get(0).adId);
        assertEquals("Laylio Ads", parsed.get(0).adSystem);
    }

    @Test
    public void macrosAreExpandedInEveryForm() {
        String url = SdkUtils.replaceMacros("http://t/?a=[TIMESTAMP]&b={timestamp}&c=[RANDOM]&d=[other]");
        String[] parts = url.substring("http://t/?".length()).split("&");
        assertEquals(parts[0].substring(2), parts[1].substring(2));
        assertTrue(Long.parseLong(parts[0].substring(2)) > 1500000000000L);
        assertTrue(Integer.parseInt(parts[2].substring(2)) < 100000);
        assertEquals("d=[other]", parts[3]);
    }
}
