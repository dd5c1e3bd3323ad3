package sg.vallavio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;

import com.google.gson.Gson;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import sg.vallavio.audio.MusicPlayer2;
import sg.vallavio.audio.PlayQueue;
import sg.vallavio.audio.PlayQueueItem;
import sg.vallavio.audio.PlayerState;
import sg.vallavio.common.data.UserProfile;
import sg.vallavio.common.data.UserProfileJsonMarshaller;
import sg.vallavio.config.PlayQueueJsonMarshaller;
import sg.vallavio.config.listeners.PlayQueueObservable;
import sg.vallavio.config.playlists.Playlist;
import sg.vallavio.config.playlists.PlaylistItem;
import sg.vallavio.config.stations.Station;
import sg.vallavio.contentproviders.ContentProviderHelper;
import sg.vallavio.contentproviders.RadioactiveContentProvider;
import sg.vallavio.laylio.R;
import stubs.StandInServer;

/**
 * The music service as the player screens use it: RadioactiveServiceClient bound to
 * RadioactiveMusicService, playing the stand-in stream host's stations through the BASS stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioactiveMusicServiceTest {
    private final List<PlayerState> states = new CopyOnWriteArrayList<>();
    private final List<String> songs = new CopyOnWriteArrayList<>();
    private RadioactiveServiceClient client;
    private ServiceController<RadioactiveMusicService> service;

    @Before
    public void connect() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, RadioactiveMusicService.class);
        service = Robolectric.buildService(RadioactiveMusicService.class, bind).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioactiveMusicService.class),
                service.get().onBind(bind));
        client = new RadioactiveServiceClient();
        client.setNotificationAttributes(null, app.getResources().getBoolean(R.bool.use_notification_buttons));
        client.getPlayerStateObservable().subscribe(states::add);
        client.getSongObservable().subscribe(song -> {
            if (song != null) songs.add(song.getArtist() + " - " + song.getTrack());
        });
        client.connect(app, app.getString(R.string.product_id), app.getString(R.string.contentprovider_authority));
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        await(() -> states.contains(PlayerState.CREATED), 10);
    }

    @Test
    public void playsAStationWithEachSongOnceAfterResumesReconnectsWhenItDropsAndStops() throws Exception {
        // the player screen paused and resumed: the client unregisters its callback and registers a new one
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 3; i++) {
            client.disconnect(app);
            client.connect(app, app.getString(R.string.product_id), app.getString(R.string.contentprovider_authority));
            shadowOf(Looper.getMainLooper()).idle();
        }
        client.play(station("http://127.0.0.1:18080/stream/laylio-fm"), null);

        await(() -> songs.contains("Artist Two - Song Two"), 10);
        assertEquals(Arrays.asList("Artist One - Song One", "Artist Two - Song Two"), songs);
        // the service's notification shows the song playing
        await(() -> notification() != null
                && "Artist Two".equals(String.valueOf(notification().extras.getCharSequence(Notification.EXTRA_TITLE))), 10);
        // the short stream ends: the service reconnects and plays it again
        await(() -> states.size() >= 4, 10);
        client.stop();
        await(() -> states.contains(PlayerState.STOPPED), 10);

        assertEquals(Arrays.asList(PlayerState.CREATED, PlayerState.PLAYING, PlayerState.RECONNECTING,
                PlayerState.PLAYING, PlayerState.STOPPED), states);
    }

    @Test
    public void playsAStationAsHlsWithItsTitlesChanging() throws Exception {
        // the station streams as HLS: each segment's EXTINF tag carries its song
        client.play(new Gson().fromJson(read("stubs/data/api/products/laylio/stations.json").replace(
                "stream/laylio-fm\", \"format\": \"AAC", "hls/laylio-fm.m3u8\", \"format\": \"HLS"), Station[].class)[0], null);

        await(() -> songs.size() >= 2, 15);
        client.stop();
        assertEquals(new HashSet<>(Arrays.asList("Artist One - Song One", "Artist Two - Song Two")), new HashSet<>(songs.subList(0, 2)));
    }

    @Test
    public void aFocusGainAfterASwitchResumesTheStationPlayingAndStopLeavesNoLockHeld() throws Exception {
        Station[] stations = new Gson().fromJson(read("stubs/data/api/products/laylio/stations.json"), Station[].class);
        client.play(stations[0], null);
        await(() -> states.contains(PlayerState.PLAYING), 10);
        client.play(stations[1], null);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        await(() -> states.contains(PlayerState.INTERRUPTED), 10);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        await(() -> states.get(states.size() - 1) == PlayerState.PLAYING, 10);
        MusicPlayer2 player = ReflectionHelpers.getField(service.get(), "stationPlayer");
        assertEquals(stations[1].getStream().getUriString(), player.getLastEvent().getUri().toString());

        client.stop();
        await(() -> states.contains(PlayerState.STOPPED), 10);
        assertFalse(ReflectionHelpers.<PowerManager.WakeLock>getField(service.get(), "wakeLock").isHeld());
        assertFalse(ReflectionHelpers.<WifiManager.WifiLock>getField(service.get(), "wifiLock").isHeld());
    }

    @Test
    public void aStreamThatCantBeHadEndsInErrorAfterTheRetries() throws Exception {
        client.play(station("http://127.0.0.1:18080/no-such-stream"), null);

        await(() -> states.contains(PlayerState.ERROR), 30);
        assertEquals(Arrays.asList(PlayerState.CREATED, PlayerState.PLAYING, PlayerState.RECONNECTING,
                PlayerState.ERROR), states);
    }

    @Test
    public void playsAPodcastQueuePausesResumesSeeksAndAdvances() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String product = app.getString(R.string.product_id);
        String authority = app.getString(R.string.contentprovider_authority);
        List<Long> positions = new CopyOnWriteArrayList<>();
        List<Long> lengths = new CopyOnWriteArrayList<>();
        client.getFileCurrentPositionObs().subscribe(positions::add);
        client.getFileTotalLengthObs().subscribe(lengths::add);
        List<PlayQueueItem> items = storePodcastQueue();

        client.startPlayQueue(app.getContentResolver(), product, authority);
        await(() -> lengths.contains(4000L) && states.contains(PlayerState.PLAYING), 10);
        client.pause();
        await(() -> states.contains(PlayerState.PAUSED), 10);
        Thread.sleep(1500);
        long pausedAt = positions.get(positions.size() - 1);
        Thread.sleep(1500);
        assertEquals(pausedAt, (long) positions.get(positions.size() - 1));
        // resumed with the notification's play button
        await(() -> notification() != null && notification().actions != null
                && "play".equals(String.valueOf(notification().actions[0].title)), 10);
        service.withIntent(shadowOf(notification().actions[0].actionIntent).getSavedIntent()).startCommand(0, 2);
        client.doSeekToFilePosition(3);
        await(() -> positions.get(positions.size() - 1) >= 3000, 10);
        // the first episode ends: the queue moves on to the second, and ends with it
        await(() -> states.contains(PlayerState.FINISHED), 15);
        PlayQueue stored = new PlayQueueObservable(authority).create(app.getContentResolver()).toBlocking().first().get("listener");
        assertEquals(items.get(1).getId(), stored.getCurrentPlayingItemId());
        assertEquals(Arrays.asList(PlayerState.CREATED, PlayerState.PLAYING, PlayerState.PAUSED, PlayerState.PLAYING,
                PlayerState.FINISHED), states);
    }

    @Test
    public void aPodcastQueueStillAdvancesAfterAStationReconnect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String authority = app.getString(R.string.contentprovider_authority);
        client.play(station("http://127.0.0.1:18080/stream/laylio-fm"), null);
        await(() -> states.size() >= 4, 15);
        assertEquals(Arrays.asList(PlayerState.CREATED, PlayerState.PLAYING, PlayerState.RECONNECTING, PlayerState.PLAYING), states);

        List<PlayQueueItem> items = storePodcastQueue();
        client.startPlayQueue(app.getContentResolver(), app.getString(R.string.product_id), authority);
        // both episodes play to their ends
        await(() -> states.contains(PlayerState.FINISHED), 20);
        PlayQueue stored = new PlayQueueObservable(authority).create(app.getContentResolver()).toBlocking().first().get("listener");
        assertEquals(items.get(1).getId(), stored.getCurrentPlayingItemId());
    }

    /** A listener's queue of the first podcast's two episodes, the first one playing, stored as the app stores it. */
    private static List<PlayQueueItem> storePodcastQueue() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String authority = app.getString(R.string.contentprovider_authority);
        Playlist podcast = new Gson().fromJson(read("stubs/data/api/products/laylio/audioplaylists.json"), Playlist[].class)[0];
        List<PlayQueueItem> items = new ArrayList<>();
        for (PlaylistItem item : podcast.getItems()) {
            items.add(new PlayQueueItem(podcast.getId(), podcast.getTitle(), item, null));
        }
        new ContentProviderHelper<>(app.getContentResolver(), RadioactiveContentProvider.getUserProfileUri(authority),
                new UserProfileJsonMarshaller()).store(app.getString(R.string.product_id), new UserProfile("listener"));
        new ContentProviderHelper<>(app.getContentResolver(), RadioactiveContentProvider.getUserPlayQueueUri(authority),
                new PlayQueueJsonMarshaller()).store("listener", new PlayQueue(items.get(0).getId(), items));
        return items;
    }

    /** The stand-in content's first station, streaming from the given URL. */
    private static Station station(String streamUrl) throws Exception {
        String json = read("stubs/data/api/products/laylio/stations.json").replace("http://127.0.0.1:18080/stream/laylio-fm", streamUrl);
        return new Gson().fromJson(json, Station[].class)[0];
    }

    /** The music service's notification. */
    private static Notification notification() {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(notifications).getNotification(999);
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    private static void await(Callable<Boolean> done, int seconds) throws Exception {
        long until = System.currentTimeMillis() + seconds * 1000L;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < until);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
