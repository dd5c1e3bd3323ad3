package sg.vallavio.laylio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher opens the next screen by the number of stations the sync stored. */
@RunWith(RobolectricTestRunner.class)
public class LaunchNavigationTest {

    private Intent launch(int stations) throws Exception {
        Host.content(stations);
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
}
