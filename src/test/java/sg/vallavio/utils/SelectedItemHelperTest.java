package sg.vallavio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sg.vallavio.common.data.PlaybackType;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.laylio.R;

@RunWith(RobolectricTestRunner.class)
public class SelectedItemHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final String authority = context.getString(R.string.contentprovider_authority);

    private SelectedItem storedSelection(String productId) {
        return new SelectedItemHelper(context, productId, authority).getSelectedItemObservable().toBlocking().first();
    }

    @Test
    public void selectionPersistsPerProductAndPodcastFallsBackToTheStation() throws Exception {
        SelectedItemHelper helper = new SelectedItemHelper(context, "product", authority);
        helper.setPlayingAndSelectedStationId("fm");
        helper.setSelectedStationId("classic");

        SelectedItem selection = storedSelection("product");
        assertEquals("classic", selection.getSelectedStationId());
        assertEquals("fm", selection.getPlayingStationId());
        assertEquals(PlaybackType.STATION, selection.getPlaybackType());
        assertEquals("", storedSelection("other product").getSelectedStationId());

        URL episode = new URL("http://127.0.0.1:18080/media/ep1.mp3");
        helper.setPlayingPlayQueueItemIdAndURL("item", episode);
        assertEquals(PlaybackType.PODCAST, storedSelection("product").getPlaybackType());
        assertEquals(episode, storedSelection("product").getPlayingPlaylistItemURL());

        helper.setPlayingPlayQueueItemIdAndURL("", null);
        selection = storedSelection("product");
        assertEquals(PlaybackType.STATION, selection.getPlaybackType());
        assertNull(selection.getPlayingPlaylistItemURL());
    }
}
