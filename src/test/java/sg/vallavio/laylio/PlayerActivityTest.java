package sg.vallavio.laylio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sg.vallavio.audio.PlayerState;
import sg.vallavio.service.RadioactiveServiceClient;

/** The player screens follow what the music service reports. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private RadioactiveServiceClient.RadioactiveServiceClientServiceCallbacks service;

    @Before
    public void setUp() throws Exception {
        Host.content(1);
        Host.musicService();
        service = RadioactiveServiceClient.getInstance().new RadioactiveServiceClientServiceCallbacks();
    }

    @Test
    public void playerStateDrivesThePlayAndStopButtons() throws Exception {
        Host.store("selecteditems", Host.PRODUCT, "{\"playingStationId\":\"s1\",\"selectedStationId\":\"s1\",\"playbackType\":\"STATION\"}");
        final StreamPlayerActivity player = Robolectric.buildActivity(StreamPlayerActivity.class,
                new Intent().putExtra("device_has_network", false)).setup().get();
        final View play = player.findViewById(R.id.player__btn_play);
        final View stop = player.findViewById(R.id.player__btn_stop);

        service.onMusicStatusUpdated(PlayerState.PLAYING.ordinal());
        assertTrue(Host.runUntil(() -> stop.getVisibility() == View.VISIBLE && play.getVisibility() == View.GONE));

        service.onMusicStatusUpdated(PlayerState.STOPPED.ordinal());
        assertTrue(Host.runUntil(() -> play.getVisibility() == View.VISIBLE && stop.getVisibility() == View.GONE));
    }

    @Test
    public void positionAndLengthLabelsShowTheFileTimes() throws Exception {
        FilePlayerActivity player = Robolectric.buildActivity(FilePlayerActivity.class).setup().get();
        final TextView position = player.findViewById(R.id.player__progress_start_lbl);
        final TextView length = player.findViewById(R.id.player__progress_end_lbl);

        service.onFileTotalLengthUpdated(125000);
        service.onFileCurrentPositionUpdated(61500);
        assertTrue(Host.runUntil(() -> "02:05".equals(length.getText().toString())));
        assertEquals("01:01", position.getText().toString());
    }
}
