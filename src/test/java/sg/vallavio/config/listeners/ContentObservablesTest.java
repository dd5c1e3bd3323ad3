package sg.vallavio.config.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rx.Observable;
import rx.observers.TestSubscriber;

import sg.vallavio.audio.PlayQueue;
import sg.vallavio.audio.PlayQueueItem;
import sg.vallavio.audio.QueueHelper;
import sg.vallavio.ObservableOps;
import sg.vallavio.config.PlaylistItemJsonMarshaller;
import sg.vallavio.config.StationJsonMarshaller;
import sg.vallavio.config.stations.Station;
import sg.vallavio.contentproviders.ContentProviderHelper;
import sg.vallavio.contentproviders.RadioactiveContentProvider;
import sg.vallavio.laylio.R;

@RunWith(RobolectricTestRunner.class)
public class ContentObservablesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();
    private final String authority = context.getString(R.string.contentprovider_authority);

    private static String station(String id, String name) {
        return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"colours\":{\"primary\":{\"r\":1,\"g\":2,\"b\":3}},\"logos\":[],\"contact\":{},"
                + "\"stream\":{\"uri\":\"http://127.0.0.1:18080/stream/" + id + "\",\"format\":\"HLS\"}}";
    }

    @Test
    public void storedStationsComeBackAndAgainOnEachChange() {
        StationJsonMarshaller marshaller = new StationJsonMarshaller();
        ContentProviderHelper<List<Station>> helper = new ContentProviderHelper<>(resolver,
                RadioactiveContentProvider.getContentUri(authority, RadioactiveContentProvider.STATIONS), marshaller);
        helper.store("product", marshaller.fromJson("[" + station("fm", "FM") + "," + station("classic", "Classic") + "]"));

        TestSubscriber<Station> byId = new TestSubscriber<>();
        new StationsObservable(authority).selectById("product", "classic", context, null).subscribe(byId);
        TestSubscriber<Map<String, List<Station>>> all = new TestSubscriber<>();
        new StationsObservable(authority).create(resolver).subscribe(all);
        assertEquals("Classic", byId.getOnNextEvents().get(0).getName());
        assertEquals("http://127.0.0.1:18080/stream/classic", byId.getOnNextEvents().get(0).getStream().getUriString());

        // a station without a stream is dropped on the way in
        helper.store("product", marshaller.fromJson("[" + station("fm", "FM 2") + ",{\"id\":\"broken\",\"name\":\"x\"}]"));
        List<Station> latest = all.getOnNextEvents().get(1).get("product");
        assertEquals(1, latest.size());
        assertEquals("FM 2", latest.get(0).getName());
        all.unsubscribe();
        helper.store("product", marshaller.fromJson("[]"));
        assertEquals(2, all.getOnNextEvents().size());
    }

    @Test
    public void editedPlayQueuePersistsUnderItsId() {
        Observable<Map<String, PlayQueue>> stored = new PlayQueueObservable(authority).create(resolver);
        QueueHelper queueHelper = new QueueHelper(context, authority, ObservableOps.toPlayQueueWithId(stored, Observable.just("listener")));
        PlayQueueItem item = queueHelper.addToEndOfQueue(new PlayQueue(), "playlist", "Podcasts", new PlaylistItemJsonMarshaller().fromJson(
                "[{\"title\":\"Episode 1\",\"url\":\"http://127.0.0.1:18080/media/ep1.mp3\"}]").get(0), null);

        PlayQueue queue = stored.toBlocking().first().get("listener");
        assertEquals(1, queue.size());
        assertTrue(queue.getItemById(item.getId()).isSuccessful());
        assertEquals("Episode 1", queue.getItemById(item.getId()).get().getPlaylistItem().getTitle());
    }
}
