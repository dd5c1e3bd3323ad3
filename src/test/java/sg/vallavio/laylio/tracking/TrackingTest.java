package sg.vallavio.laylio.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;

import com.adobe.mobile.AudienceManager;
import com.facebook.FacebookSdk;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import sg.vallavio.contentproviders.RadioactiveContentProvider;
import sg.vallavio.laylio.Host;
import sg.vallavio.laylio.R;
import sg.vallavio.laylio.ShadowGoogleSignatureVerifier;
import sg.vallavio.laylio.common.tracking.StreamHealthTracker;
import sg.vallavio.tracking.AbstractTracker;
import sg.vallavio.tracking.StreamHealthTrackerClient;
import sg.vallavio.utils.SelectedItemHelper;
import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Each family's call goes out as an Intent, reaches the app's tracking service and lands in Tag Manager. */
    @Test
    public void eachTrackerFamilyRoundTripsToTheTagManagerDataLayer() {
        Object[][] cases = {
                {(Consumer<AbstractTracker>) t -> t.trackStationSelected("laylio-fm", "Laylio FM"), "Stations|Station Select|Laylio FM"},
                {(Consumer<AbstractTracker>) t -> t.trackStreamPlayerView(), "Player||"},
                {(Consumer<AbstractTracker>) t -> t.trackStreamPlayerProgress("laylio-fm", "Laylio FM", 3), "Player|Radio Progress 15 minutes|Laylio FM"},
                {(Consumer<AbstractTracker>) t -> t.trackLoginScreenButtonClick("Skip"), "Login|Login Form Click|Skip"},
                {(Consumer<AbstractTracker>) t -> t.trackDJsView("laylio-fm", "Laylio FM"), "Djs|DJ Station Select|Laylio FM"},
                {(Consumer<AbstractTracker>) t -> t.trackEventsDetailView("laylio", "Concert", "e1", "2026-12-14"), "Events|Event Select|Concert"},
                {(Consumer<AbstractTracker>) t -> t.trackFeedItemsDetail("Local", "Headline", "f1", "2026-12-14"), "News|News Article Select|Headline"},
                {(Consumer<AbstractTracker>) t -> t.trackIndexOfPhotoView("Album", "Caption", 3), "Photo Gallery|Photo Gallery Photo 3|Album"},
                {(Consumer<AbstractTracker>) t -> t.trackVideoPlaybackStart("Clip"), "Video Gallery|Video Start|Clip"},
                {(Consumer<AbstractTracker>) t -> t.trackPlaylistItemStop("Episode"), "Podcasts|Podcast Stop|Episode"},
                {(Consumer<AbstractTracker>) t -> t.trackProgrammesView("p1", "Laylio FM"), "Shows|Show Station Select|Laylio FM"},
        };
        FacebookSdk.sdkInitialize(app); // as the launcher's FacebookHelper does
        Laylio1TrackingService service = Robolectric.buildService(Laylio1TrackingService.class).create().get();
        DataLayer dataLayer = TagManager.getInstance(app).getDataLayer();
        for (Object[] c : cases) {
            ((Consumer<AbstractTracker>) c[0]).accept(new TrackerFactory().getTracker(app));
            Intent sent = sent();
            assertEquals(Laylio1TrackingService.class.getName(), sent.getComponent().getClassName());
            service.onStartCommand(sent, 0, 1);
            assertEquals(c[1], dataLayer.get("screenName") + "|" + dataLayer.get("eventAction") + "|" + dataLayer.get("eventLabel"));
        }
    }

    /** The tracking client's last Intent (not the advertising id look-up's). */
    private Intent sent() {
        Intent sent = null;
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            sent = started.getComponent() != null ? started : sent;
        }
        return sent;
    }

    /** The tracker's Adobe signal reaches Audience Manager (the stand-in) with the advertising id, and its answer is the visitor profile. */
    @Test
    @Config(shadows = ShadowGoogleSignatureVerifier.class)
    public void theAdobeSignalReachesAudienceManagerWithTheAdvertisingId() throws Exception {
        StandInServer.start();
        Host.advertisingIdService();
        Laylio1TrackingService service = Robolectric.buildService(Laylio1TrackingService.class).create().get();
        new TrackerFactory().getTracker(app).trackStationSelected("laylio-fm", "Laylio FM");
        Intent selected = sent();
        service.onStartCommand(selected, 0, 1);
        // the first signal may go out before the advertising id is known, the next one carries it
        assertTrue(Host.runUntil(() -> Host.AD_ID.equals(AudienceManager.getDpuuid())));
        service.onStartCommand(selected, 0, 2);
        assertTrue(Host.runUntil(() -> AudienceManager.getVisitorProfile() != null && Host.AD_ID.equals(AudienceManager.getVisitorProfile().get("d_dpuuid"))));
        assertEquals(Tracker.ADOBE_DPID, AudienceManager.getVisitorProfile().get("d_dpid"));
        assertEquals("Laylio", AudienceManager.getVisitorProfile().get("c_android_app_name"));
    }

    /** The internet probe (www.google.com:80) answers as the test sets it; other hosts are probed. */
    @Implements(StreamHealthTracker.class)
    public static class ShadowInternetUp {
        @RealObject
        private StreamHealthTracker tracker;

        @Implementation
        protected boolean checkHostReachability(String host, int port) {
            return host.equals("www.google.com") || reflector(Probe.class, tracker).checkHostReachability(host, port);
        }

        @ForType(StreamHealthTracker.class)
        interface Probe {
            @Direct
            boolean checkHostReachability(String host, int port);
        }
    }

    /** The playing station's stream can't be reached (nothing answers on its host's port 80) while the internet can. */
    @Test
    @Config(shadows = ShadowInternetUp.class)
    public void aStreamThatCannotConnectIsReportedAsAbnormalListening() throws Exception {
        String authority = app.getString(R.string.contentprovider_authority);
        ContentValues stations = new ContentValues();
        stations.put(RadioactiveContentProvider.KEY, app.getString(R.string.product_id));
        stations.put(RadioactiveContentProvider.VALUE, new String(Files.readAllBytes(Paths.get("stubs/data/api/products/laylio/stations.json")), StandardCharsets.UTF_8));
        app.getContentResolver().insert(RadioactiveContentProvider.getContentUri(authority, RadioactiveContentProvider.STATIONS), stations);
        new SelectedItemHelper(app, app.getString(R.string.product_id), authority).setPlayingAndSelectedStationId("laylio-fm");

        new StreamHealthTrackerClient(app).trackUnhealthyStreamEvent();
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(Laylio1StreamHealthTracker.class.getName(), sent.getComponent().getClassName());
        Laylio1StreamHealthTracker tracker = Robolectric.buildService(Laylio1StreamHealthTracker.class, sent).create().get();
        ReflectionHelpers.callInstanceMethod(tracker, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, sent));

        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("Answers");
        assertEquals(1, events.size());
        assertTrue(events.get(0).msg, events.get(0).msg.startsWith("Abnormal_Listening{stream_host_reachable=false, internet_reachable=true, "
                + "stream_url=http://127.0.0.1:18080/stream/laylio-fm, network_type="));
    }
}
