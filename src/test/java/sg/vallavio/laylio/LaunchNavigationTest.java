package sg.vallavio.laylio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The launcher opens the next screen by the number of stations the sync stored. */
@RunWith(RobolectricTestRunner.class)
public class LaunchNavigationTest {

    private Intent launch(int stations) throws Exception {
        Host.content(stations);
        return open();
    }

    private Intent open() throws Exception {
        Robolectric.buildActivity(Laylio1LoginScreen.class).setup();
        assertTrue(Host.runUntil(() -> shadowOf(Host.app()).peekNextStartedActivity() != null));
        return shadowOf(Host.app()).getNextStartedActivity();
    }

    @Test
    public void oneStationOpensItsPlayer() throws Exception {
        assertEquals(StreamPlayerActivity.class.getName(), launch(1).getComponent().getClassName());
        assertTrue(Host.read("selecteditems", Host.PRODUCT).contains("\"playingStationId\":\"s1\""));
    }

    @Test
    public void severalStationsOpenTheStationList() throws Exception {
        assertEquals(StationsListActivity.class.getName(), launch(2).getComponent().getClassName());
    }

    @Test
    @Config(shadows = ShadowImaAdsLoader.class)
    public void savedStationOpensItsPlayerWhenTheSplashVideoAdFails() throws Exception {
        Host.content(2);
        Host.store("oblenozones", "s2", "{\"frame_url\":\"http://127.0.0.1:18080/ads/afr?zoneid=\",\"xml_url\":"
                + "\"http://127.0.0.1:18080/ads/vast?format=vast&zoneid=\",\"zones\":{\"splash\":{\"video\":144}}}");
        Host.store("selecteditems", Host.PRODUCT, "{\"playingStationId\":\"s2\",\"selectedStationId\":\"s2\"}");
        assertEquals(StreamPlayerActivity.class.getName(), open().getComponent().getClassName());
        assertTrue(Host.read("selecteditems", Host.PRODUCT).contains("\"playingStationId\":\"s2\""));
    }
}
