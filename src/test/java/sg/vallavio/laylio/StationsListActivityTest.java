package sg.vallavio.laylio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;

import com.balysv.materialripple.MaterialRippleLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The station list and the toolbar's station selector. */
@RunWith(RobolectricTestRunner.class)
public class StationsListActivityTest {

    private StationsListActivity open() throws Exception {
        Host.content(2);
        StationsListActivity activity = Robolectric.buildActivity(StationsListActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.stations_list_view);
        assertTrue(Host.runUntil(() -> list.getChildCount() == 2));
        return activity;
    }

    @Test
    public void tappingAStationOpensThePlayerForIt() throws Exception {
        RecyclerView list = open().findViewById(R.id.stations_list_view);
        ((MaterialRippleLayout) list.getChildAt(1)).getChildView().performClick();
        assertTrue(Host.runUntil(() -> shadowOf(Host.app()).peekNextStartedActivity() != null));
        assertEquals(StreamPlayerActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Host.read("selecteditems", Host.PRODUCT).contains("\"playingStationId\":\"s2\""));
    }

    @Test
    public void stationSelectorOpensTheListWhenThereAreSeveralStations() throws Exception {
        StationsListActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.btn_station_selector);
        assertTrue(Host.runUntil(() -> shadowOf(Host.app()).peekNextStartedActivity() != null));
        assertEquals(StationsListActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opening a side-menu section opens its screen and sends the side-menu tracking intent with its label. */
    @Test
    public void sideMenuSectionOpensItsScreenAndIsTracked() throws Exception {
        Host.content(2);
        Host.store("products", Host.PRODUCT, Host.read("products", Host.PRODUCT).replace("\"enabledContent\":[]", "\"enabledContent\":[\"djs\"]"));
        StationsListActivity activity = Robolectric.buildActivity(StationsListActivity.class).setup().get();
        ListView menu = (ListView) ((ViewGroup) activity.findViewById(R.id.side_menu_holder)).getChildAt(0);
        assertTrue(Host.runUntil(() -> menu.getAdapter().getCount() == 1));
        menu.performItemClick(null, 0, 0);
        assertEquals(DJsLandingActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
        String tracked = null;
        for (Intent sent; (sent = shadowOf(Host.app()).getNextStartedService()) != null; ) {
            tracked = "track.action.SELECT_SIDE_MENU_ITEM".equals(sent.getAction()) ? sent.getStringExtra("track.param.CONTENT_NAME") : tracked;
        }
        assertEquals("DJs", tracked);
    }
}
