package sg.vallavio.laylio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.gson.Gson;
import com.squareup.picasso.PicassoProvider;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import sg.vallavio.audio.PlayQueue;
import sg.vallavio.audio.PlayQueueItem;
import sg.vallavio.audio.PlayerState;
import sg.vallavio.config.PlayQueueJsonMarshaller;
import sg.vallavio.config.playlists.Playlist;
import sg.vallavio.contentproviders.ContentProviderHelper;
import sg.vallavio.contentproviders.RadioactiveContentProvider;
import sg.vallavio.laylio.tracking.Laylio1StreamHealthTracker;
import sg.vallavio.service.RadioactiveMusicService;
import sg.vallavio.service.RadioactiveServiceClient;
import stubs.StandInServer;

/** The player screens follow what the music service reports. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private RadioactiveServiceClient.RadioactiveServiceClientServiceCallbacks service;
    private ServiceController<RadioactiveMusicService> musicService;

    @Before
    public void setUp() throws Exception {
        // a fresh app: the service client keeps no player state of an earlier test
        ReflectionHelpers.setStaticField(RadioactiveServiceClient.class, "instance", null);
        StandInServer.start();
        Robolectric.setupContentProvider(PicassoProvider.class, "sg.vallavio.laylio.com.squareup.picasso");
        Host.content(1);
        musicService = Host.musicService();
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
        Host.store("selecteditems", Host.PRODUCT, "{\"playingStationId\":\"s1\",\"selectedStationId\":\"s1\",\"playbackType\":\"PODCAST\"}");
        FilePlayerActivity player = Robolectric.buildActivity(FilePlayerActivity.class).setup().get();
        final TextView position = player.findViewById(R.id.player__progress_start_lbl);
        final TextView length = player.findViewById(R.id.player__progress_end_lbl);

        service.onFileTotalLengthUpdated(125000);
        service.onFileCurrentPositionUpdated(61500);
        assertTrue(Host.runUntil(() -> "02:05".equals(length.getText().toString())
                && "01:01".equals(position.getText().toString())));
    }

    @Test
    @Config(shadows = ShadowGoogleSignatureVerifier.class)
    public void aStoredPodcastPlaysFromThePlayButtonOfANewService() throws Exception {
        Host.advertisingIdService();
        Host.store("userprofiles", Host.PRODUCT, "{\"id\":\"" + Host.AD_ID + "\"}");
        Host.store("selecteditems", Host.PRODUCT, "{\"playingStationId\":\"s1\",\"selectedStationId\":\"s1\",\"playbackType\":\"PODCAST\"}");
        Playlist podcast = new Gson().fromJson(ContentFixture.read("products/laylio/audioplaylists"), Playlist[].class)[2];
        PlayQueueItem episode = new PlayQueueItem(podcast.getId(), podcast.getTitle(), podcast.getItems().get(0), null);
        new ContentProviderHelper<>(Host.app().getContentResolver(), RadioactiveContentProvider.getUserPlayQueueUri(Host.AUTHORITY),
                new PlayQueueJsonMarshaller()).store(Host.AD_ID, new PlayQueue(episode.getId(), Arrays.asList(episode)));
        FilePlayerActivity player = Robolectric.buildActivity(FilePlayerActivity.class).setup().get();
        musicService.withIntent(shadowOf(Host.app()).getNextStartedService()).startCommand(0, 1);
        final View play = player.findViewById(R.id.player__btn_play);
        assertTrue(Host.runUntil(() -> play.getVisibility() == View.VISIBLE));

        play.performClick();
        assertTrue(Host.runUntil(() -> "00:30".equals(((TextView) player.findViewById(R.id.player__progress_end_lbl)).getText().toString())));
    }

    @Test
    public void eachStationPlaysItsOwnSongsAndShowsTheirCovers() throws Exception {
        Host.content(2);
        StreamPlayerActivity player = null;
        for (String[] song : new String[][]{{"s1", "Artist One", "Song One", "#E65100"}, {"s2", "Artist Three", "Song Three", "#7B1FA2"}}) {
            StreamPlayerActivity shown = player = open(song[0], true);
            assertTrue(song[0], Host.runUntil(() -> song[1].equals(shown.getArtistLabel().getText().toString())
                    && song[2].equals(shown.getTrackLabel().getText().toString()) && colour(shown.getAlbumartImage()) == Color.parseColor(song[3])));
        }
        player.getServiceClient().stop();
    }

    @Test
    public void aDeadStationsOpenPlayerEndsInErrorAndIsTrackedAsAbnormalListening() throws Exception {
        Host.content(3); // the stream host has no s3
        StreamPlayerActivity player = open("s3", true);
        String message = player.getString(R.string.second_reconnecting_msg);
        BooleanSupplier error = () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // the service waits 1 + 2 + 3 + 4 + 5 s between its tries
        assertTrue("the retries run out", Host.runUntil(error) || Host.runUntil(error) || Host.runUntil(error));

        Intent sent = shadowOf(Host.app()).getNextStartedService();
        while (!"action.event.STREAM_NOT_CONNECTABLE".equals(sent.getAction())) {
            sent = shadowOf(Host.app()).getNextStartedService();
        }
        Laylio1StreamHealthTracker tracker = Robolectric.buildService(Laylio1StreamHealthTracker.class, sent).create().get();
        ReflectionHelpers.callInstanceMethod(tracker, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, sent));
        assertTrue(ShadowLog.getLogsForTag("Answers").stream().anyMatch(event -> event.msg.startsWith("Abnormal_Listening{")
                && event.msg.contains("stream_url=http://127.0.0.1:18080/stream/s3,")));
    }

    @Test
    public void aStationsShortcutsShowAgainAfterAnotherStation() throws Exception {
        ContentFixture.storeAll();
        Host.store("djs", "laylio-classic", "[]");
        Host.store("stations", "laylio", ContentFixture.read("products/laylio/stations").replace("\"tel\": \"+65 6000 0002\", ", ""));
        StreamPlayerActivity player = open("laylio-fm", false);
        final View djs = player.findViewById(R.id.djs_fab);
        final View call = player.findViewById(R.id.phone_fab);
        select("laylio-classic");
        assertTrue(Host.runUntil(() -> djs.getVisibility() == View.GONE && call.getVisibility() == View.GONE));
        // shown again (INVISIBLE: the closed menu hides its buttons until it opens)
        select("laylio-fm");
        assertTrue(Host.runUntil(() -> djs.getVisibility() != View.GONE && call.getVisibility() != View.GONE));
    }

    private static void select(String station) {
        Host.store("selecteditems", Host.PRODUCT, "{\"playingStationId\":\"" + station + "\",\"selectedStationId\":\"" + station
                + "\",\"playbackType\":\"STATION\"}");
    }

    /** Opens the station's player as the station list does; the device starts the music service the player starts. */
    private StreamPlayerActivity open(String station, boolean network) {
        select(station);
        StreamPlayerActivity player = Robolectric.buildActivity(StreamPlayerActivity.class,
                new Intent().putExtra("device_has_network", network)).setup().get();
        Intent started = shadowOf(Host.app()).getNextStartedService();
        while (started.getComponent() == null || !RadioactiveMusicService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(Host.app()).getNextStartedService();
        }
        musicService.withIntent(started).startCommand(0, 1);
        return player;
    }

    /** The colour of the image the view shows. */
    private static int colour(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0) : 0;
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
