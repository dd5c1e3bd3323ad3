package sg.vallavio.laylio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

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

    @After
    public void noCastDevice() {
        ReflectionHelpers.setStaticField(CastContext.class, "instance", null);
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
    public void theCastReceiversStatesReachTheOpenPlayerOnly() throws Exception {
        Host.store("selecteditems", Host.PRODUCT, "{\"playingStationId\":\"s1\",\"selectedStationId\":\"s1\",\"playbackType\":\"STATION\"}");
        CastReceiver receiver = new CastReceiver();
        ReflectionHelpers.setStaticField(CastContext.class, "instance", receiver);
        Intent intent = new Intent().putExtra("device_has_network", false);
        ActivityController<StreamPlayerActivity> first = Robolectric.buildActivity(StreamPlayerActivity.class, intent).setup();
        first.pause();
        StreamPlayerActivity player = Robolectric.buildActivity(StreamPlayerActivity.class, intent).setup().get();
        assertEquals(1, receiver.listeners.size());

        // a device connects; its receiver starts, then pauses the station
        receiver.state = CastState.CONNECTED;
        receiver.listeners.get(0).onCastStateChanged(CastState.CONNECTED);
        assertEquals(1, receiver.player.callbacks.size());
        receiver.player.status(MediaStatus.PLAYER_STATE_PLAYING);
        assertTrue(Host.runUntil(() -> player.findViewById(R.id.cast_btn_stop).getVisibility() == View.VISIBLE));
        receiver.player.status(MediaStatus.PLAYER_STATE_PAUSED);
        assertTrue(Host.runUntil(() -> player.findViewById(R.id.cast_btn_play).getVisibility() == View.VISIBLE));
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

    /** A cast device's session as the Cast framework gives it: the cast state, and the receiver's player reporting its status. */
    private static class CastReceiver extends CastContext {
        final List<CastStateListener> listeners = new CopyOnWriteArrayList<>();
        final ReceiverPlayer player = new ReceiverPlayer();
        int state = CastState.NO_DEVICES_AVAILABLE;

        @Override
        public int getCastState() {
            return state;
        }

        @Override
        public void addCastStateListener(CastStateListener listener) {
            listeners.add(listener);
        }

        @Override
        public void removeCastStateListener(CastStateListener listener) {
            listeners.remove(listener);
        }

        @Override
        public SessionManager getSessionManager() {
            return new SessionManager() {
                @Override
                public CastSession getCurrentCastSession() {
                    return state != CastState.CONNECTED ? null : new CastSession() {
                        @Override
                        public RemoteMediaClient getRemoteMediaClient() {
                            return player;
                        }
                    };
                }
            };
        }
    }

    private static class ReceiverPlayer extends RemoteMediaClient {
        final List<Callback> callbacks = new CopyOnWriteArrayList<>();
        int state = MediaStatus.PLAYER_STATE_IDLE;

        void status(int playerState) {
            state = playerState;
            for (Callback callback : callbacks) callback.onStatusUpdated();
        }

        @Override
        public int getPlayerState() {
            return state;
        }

        @Override
        public void registerCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void unregisterCallback(Callback callback) {
            callbacks.remove(callback);
        }
    }
}
