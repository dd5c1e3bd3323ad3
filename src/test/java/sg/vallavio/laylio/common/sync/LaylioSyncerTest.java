package sg.vallavio.laylio.common.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import sg.vallavio.common.data.OblenoZones;
import sg.vallavio.config.listeners.ContentListObservable;
import sg.vallavio.config.listeners.DJsObservable;
import sg.vallavio.config.listeners.EventsObservable;
import sg.vallavio.config.listeners.FeedsObservable;
import sg.vallavio.config.listeners.OblenoObservable;
import sg.vallavio.config.listeners.PhotoAlbumsObservable;
import sg.vallavio.config.listeners.PlaylistsObservable;
import sg.vallavio.config.listeners.PrayerInfosObservable;
import sg.vallavio.config.listeners.ProductObservable;
import sg.vallavio.config.listeners.ProgrammesObservable;
import sg.vallavio.config.listeners.StationsObservable;
import sg.vallavio.config.listeners.VideoPlaylistsObservable;
import sg.vallavio.config.product.Product;
import sg.vallavio.contentproviders.RadioactiveContentProvider;
import sg.vallavio.integration.RadioactiveApiException;
import sg.vallavio.laylio.R;
import sg.vallavio.laylio.common.login.LoginScreenBackgroundProcessManager;
import sg.vallavio.laylio.sync.Laylio1SyncService;
import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LaylioSyncerTest {
    private Application app;
    private String authority;
    private String productId;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        authority = app.getString(R.string.contentprovider_authority);
        productId = app.getString(R.string.product_id);
    }

    @Test
    public void syncFromTheLoginScreenFillsEachObservableWithWhatTheServerHolds() throws Exception {
        String api = app.getString(R.string.radioactive_api_base_url);
        new LoginScreenBackgroundProcessManager(app, productId, authority, app.getString(R.string.org_id), null)
                .initSync(app.getString(R.string.sync_account_name), app.getString(R.string.sync_account_type), api,
                        app.getString(R.string.radioactive_obleno_api_base_url), app.getString(R.string.radioactive_songs_api_base_url),
                        3600, true, app.getResources().getStringArray(R.array.domain_mapping));
        Intent manualSync = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(ManualSyncService.class, manualSync).create().handleIntent();
        Intent appState = shadowOf(app).getNextStartedService();
        Robolectric.buildService(AppStateSyncService.class, appState).create().startCommand(0, 1);
        Account account = new Account(app.getString(R.string.sync_account_name), app.getString(R.string.sync_account_type));
        assertEquals(1, ShadowContentResolver.getStatus(account, authority).syncRequests);
        assertEquals(1, ContentResolver.getPeriodicSyncs(account, authority).size());

        Product product = new ProductObservable(authority).create(app.getContentResolver()).toBlocking().first().get(productId);
        assertEquals("Laylio", product.getName());
        // the domain mapping points the content's image host at this machine
        assertEquals("http://127.0.0.1:18080/media/logo.png", product.getLogos()[0].getUrlString());
        assertEquals(ids("products/" + productId + "/stations"),
                new StationsObservable(authority).selectAllIds(app, null).toBlocking().first().get(productId));

        Map<String, ContentListObservable<?>> kinds = new LinkedHashMap<>();
        kinds.put("djs", new DJsObservable(authority));
        kinds.put("events", new EventsObservable(authority));
        kinds.put("feeds", new FeedsObservable(authority));
        kinds.put("photoalbums", new PhotoAlbumsObservable(authority));
        kinds.put("audioplaylists", new PlaylistsObservable(authority));
        kinds.put("videoplaylists", new VideoPlaylistsObservable(authority));
        kinds.put("programmes", new ProgrammesObservable(authority));
        kinds.put("prayertimes", new PrayerInfosObservable(authority));
        List<String> parents = new ArrayList<>();
        parents.add("products/" + productId);
        for (String stationId : ids("products/" + productId + "/stations")) {
            parents.add("stations/" + stationId);
        }
        for (Map.Entry<String, ContentListObservable<?>> kind : kinds.entrySet()) {
            Map<String, List<String>> stored = kind.getValue().selectAllIds(app, null).toBlocking().first();
            for (String parent : parents) {
                // what the server doesn't hold (404, e.g. one station's video playlists) stays unstored
                assertEquals(kind.getKey() + " of " + parent, ids(parent + "/" + kind.getKey()), stored.get(parent.substring(parent.indexOf('/') + 1)));
            }
        }
        Map<String, OblenoZones> zones = new OblenoObservable(authority).create(app.getContentResolver()).toBlocking().first();
        assertEquals(100, zones.get("laylio-fm").getPrerollZone().get300x250ImgZone());
        assertEquals(200, zones.get("laylio-classic").getPrerollZone().get300x250ImgZone());
    }

    @Test
    public void anErrorAnswerTakesTheClientsErrorPathWithoutBreakingTheSync() throws Exception {
        URL api = new URL(app.getString(R.string.radioactive_api_base_url));
        LaylioSyncer syncer = new LaylioSyncer(app, api, api, api, authority, "unknown-product", "vallavio");
        try {
            syncer.sync();
            fail();
        } catch (RadioactiveApiException expected) {
            // a 404 reaches the filters as null: no product, so nothing is stored
        }
        assertTrue(new ProductObservable(authority).create(app.getContentResolver()).toBlocking().first().isEmpty());

        syncer.syncPlayoutHistory("unknown-station");
        syncer.syncPlayoutHistory("laylio-fm");
        Cursor history = app.getContentResolver().query(RadioactiveContentProvider.getContentUri(authority, RadioactiveContentProvider.PLAYOUT_HISTORY),
                new String[]{RadioactiveContentProvider.KEY}, null, null, null);
        assertEquals(1, history.getCount());
        history.moveToFirst();
        assertEquals("laylio-fm", history.getString(0));
        history.close();

        // an unreachable server fails each of the manual sync's attempts, which it logs and outlives
        Intent unreachable = new Intent("manual_sync").putExtra("radioactive_endpoint", "http://127.0.0.1:1/")
                .putExtra("obleno_endpoint", "http://127.0.0.1:1/").putExtra("songs_endpoint", "http://127.0.0.1:1/")
                .putExtra("product_id", productId).putExtra("authority", authority);
        Robolectric.buildIntentService(ManualSyncService.class, unreachable).create().handleIntent();
        assertTrue(new StationsObservable(authority).create(app.getContentResolver()).toBlocking().first().isEmpty());
    }

    @Test
    public void theSyncAdapterServiceSyncsTheAccount() {
        Laylio1SyncService service = Robolectric.setupService(Laylio1SyncService.class);
        assertNotNull(service.onBind(new Intent("android.content.SyncAdapter")));
        service.getsSyncAdapter().onPerformSync(null, Bundle.EMPTY, authority, null, new SyncResult());
        assertEquals("Laylio", new ProductObservable(authority).create(app.getContentResolver()).toBlocking().first().get(productId).getName());
    }

    /** The ids of the items in a data file of the stand-in server; null when it holds none. */
    private static List<String> ids(String path) throws Exception {
        File file = StandInServer.data("api/" + path + ".json");
        if (!file.isFile()) {
            return null;
        }
        List<String> ids = new ArrayList<>();
        for (JsonElement item : new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonArray()) {
            ids.add(item.getAsJsonObject().get("id").getAsString());
        }
        return ids;
    }
}
