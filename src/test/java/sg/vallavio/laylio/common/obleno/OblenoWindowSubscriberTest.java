package sg.vallavio.laylio.common.obleno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.gson.Gson;

import java.net.URL;
import java.nio.file.Files;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sg.vallavio.adwizz.OblenoCompanionDisplay;
import sg.vallavio.adwizz.OblenoConfiguration;
import sg.vallavio.adwizz.OblenoParams;
import sg.vallavio.common.data.OblenoZones;
import sg.vallavio.common.data.Song;
import sg.vallavio.config.stations.Station;
import sg.vallavio.integration.RadioactiveApiClient;
import sg.vallavio.laylio.OblenoCompanionDialogActivity;
import sg.vallavio.laylio.R;
import sg.vallavio.service.RadioactiveServiceClient;
import sg.vallavio.utils.MiscUtils;
import stubs.StandInServer;

/** The players' companion window opens an ad's dialog for the milliseconds the ad has left. */
@RunWith(RobolectricTestRunner.class)
public class OblenoWindowSubscriberTest {

    @After
    public void systemTime() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void runningAdOpensItsDialogForTheTimeLeftAndAnEndedOneNothing() {
        Application app = RuntimeEnvironment.getApplication();
        OblenoWindowSubscriber<OblenoCompanionDialogActivity> window = new OblenoWindowSubscriber<>(app, OblenoCompanionDialogActivity.class);
        long start = System.currentTimeMillis();
        DateTimeUtils.setCurrentMillisFixed(start);
        OblenoCompanionDisplay fifteenSecondAd = new OblenoCompanionDisplay("<html/>", 15000);
        DateTimeUtils.setCurrentMillisFixed(start + 5000);
        window.onNext(fifteenSecondAd);
        assertEquals(10000, shadowOf(app).getNextStartedActivity().getIntExtra("obleno_companion_duration", -1));
        DateTimeUtils.setCurrentMillisFixed(start + 20000);
        window.onNext(fifteenSecondAd);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void songCompanionShowsTheAdServersPageForTheZonesDuration() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        DateTimeUtils.setCurrentMillisFixed(System.currentTimeMillis());
        String stream = "http://127.0.0.1:18080/stream/laylio-fm";
        URL api = new URL(app.getString(R.string.radioactive_obleno_api_base_url));
        OblenoZones zones = new RadioactiveApiClient(api, api, api, app).getOblenoZones(stream);
        Station station = new Gson().fromJson(new String(Files.readAllBytes(StandInServer.data("api/products/laylio/stations.json").toPath()), "UTF-8"), Station[].class)[0];
        // the player's window on the service client's companions, as a song comes in from the stream
        RadioactiveServiceClient client = new RadioactiveServiceClient() {
        };
        client.getOblenoCompanionDisplayObs().subscribe(new OblenoWindowSubscriber<>(app, OblenoCompanionDialogActivity.class));
        client.play(station, new OblenoConfiguration(zones, new OblenoParams("listener")));
        client.new RadioactiveServiceClientServiceCallbacks().onSongUpdated(MiscUtils.objectToBytes(new Song("s1", "Artist One", "Song One")));
        Intent window = null;
        for (int i = 0; i < 100 && window == null; i++) {
            Thread.sleep(50);
            window = shadowOf(app).getNextStartedActivity();
        }
        assertTrue(window.getStringExtra("obleno_companion_html").contains("Companion ad, zone 105: artist one - song one"));
        assertEquals(15000, window.getIntExtra("obleno_companion_duration", -1));
    }
}
