package sg.vallavio.laylio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import sg.vallavio.audio.PlayQueue;
import sg.vallavio.audio.PlayQueueItem;
import sg.vallavio.config.PlayQueueJsonMarshaller;
import sg.vallavio.config.playlists.Playlist;
import sg.vallavio.config.playlists.PlaylistItem;
import sg.vallavio.contentproviders.ContentProviderHelper;
import sg.vallavio.contentproviders.RadioactiveContentProvider;
import sg.vallavio.service.RadioactiveMusicService;
import stubs.StandInServer;

/** The podcast player's share goes through the URL shortener stand-in to a chooser. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleSignatureVerifier.class)
public class ShareTest {

    @Test
    public void shareOpensAChooserWithTheShortenedLink() throws Exception {
        StandInServer.start();
        Host.content(1);
        ServiceController<RadioactiveMusicService> service = Host.musicService();
        Host.advertisingIdService();
        // the listener's profile holds the advertising id, as the login screen stores it
        String listener = "00000000-0000-4000-8000-000000000001";
        Host.store("userprofiles", Host.PRODUCT, "{\"id\":\"" + listener + "\"}");
        String podcasts = ContentFixture.read("products/laylio/audioplaylists");
        Host.store("playlists", Host.PRODUCT, podcasts);
        // its first episode's cover URL has a query of two parameters
        Playlist podcast = new Gson().fromJson(podcasts, Playlist[].class)[2];
        List<PlayQueueItem> items = new ArrayList<>();
        for (PlaylistItem item : podcast.getItems()) {
            items.add(new PlayQueueItem(podcast.getId(), podcast.getTitle(), item, null));
        }
        new ContentProviderHelper<>(Host.app().getContentResolver(), RadioactiveContentProvider.getUserPlayQueueUri(Host.AUTHORITY),
                new PlayQueueJsonMarshaller()).store(listener, new PlayQueue(items.get(0).getId(), items));

        final FilePlayerActivity player = Robolectric.buildActivity(FilePlayerActivity.class).setup().get();
        Intent started = shadowOf(Host.app()).getNextStartedService();
        while (started.getComponent() == null) {
            started = shadowOf(Host.app()).getNextStartedService();
        }
        service.withIntent(started).startCommand(0, 1);
        player.getServiceClient().startPlayQueue(player.getContentResolver(), Host.PRODUCT, Host.AUTHORITY);
        assertTrue(Host.runUntil(() -> player.findViewById(R.id.player__btn_pause).isEnabled()));
        player.findViewById(R.id.share_fab).performClick();
        assertTrue(Host.runUntil(() -> shadowOf(player).peekNextStartedActivity() != null));

        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        String shortLink = text.substring(text.lastIndexOf(' ') + 1);
        assertTrue(text, shortLink.startsWith(StandInServer.BASE_URL + "/shortener/"));
        // the short link leads to the web player's link for the episode, its track URL shortened too
        HttpURLConnection link = (HttpURLConnection) new URL(shortLink).openConnection();
        link.setInstanceFollowRedirects(false);
        assertEquals(302, link.getResponseCode());
        String longLink = link.getHeaderField("Location");
        Uri web = Uri.parse(longLink);
        assertTrue(longLink, longLink.startsWith(player.getString(R.string.radioactive_web_podcast_player_url_endpoint) + "?trackUrl="));
        assertTrue(longLink, web.getQueryParameter("trackUrl").startsWith(StandInServer.BASE_URL + "/shortener/"));
        assertEquals("Long Talks 30 s", web.getQueryParameter("trackTitle"));
        assertEquals("http://127.0.0.1:18080/media/cover.png?w=300&h=300", web.getQueryParameter("coverUrl"));
    }
}
