package sg.vallavio.laylio;

import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import sg.vallavio.audio.PlayQueue;
import sg.vallavio.audio.PlayQueueItem;
import sg.vallavio.config.PlayQueueJsonMarshaller;
import sg.vallavio.config.PlaylistItemJsonMarshaller;
import sg.vallavio.contentproviders.ContentProviderHelper;
import sg.vallavio.contentproviders.RadioactiveContentProvider;
import sg.vallavio.laylio.playqueue.PlayQueueListActivity;

/** The play queue screen edits the listener's stored queue through QueueHelper. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleSignatureVerifier.class)
public class PlayQueueListActivityTest {

    private static String titles(ListView list) {
        StringBuilder titles = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.append(i > 0 ? " " : "").append(((PlayQueueItem) adapter.getItem(i)).getPlaylistItem().getTitle());
        }
        return titles.toString();
    }

    private static void click(ListView list, int position, int button) {
        list.getAdapter().getView(position, null, list).findViewById(button).performClick();
    }

    @Test
    public void upAndRemoveReorderTheQueue() throws Exception {
        Host.providers();
        Host.musicService();
        Host.advertisingIdService();
        PlayQueue queue = new PlayQueue();
        for (String title : new String[]{"A", "B", "C"}) {
            queue = queue.addToEndOfQueue(new PlayQueueItem("playlist", "Podcasts", new PlaylistItemJsonMarshaller().fromJson(
                    "[{\"title\":\"" + title + "\",\"url\":\"http://127.0.0.1:18080/media/" + title + ".mp3\"}]").get(0), null));
        }
        new ContentProviderHelper<>(Host.app().getContentResolver(), RadioactiveContentProvider.getUserPlayQueueUri(Host.AUTHORITY),
                new PlayQueueJsonMarshaller()).store(Host.AD_ID, queue);
        final ListView list = Robolectric.buildActivity(PlayQueueListActivity.class).setup().get().findViewById(R.id.play_queue_list);
        assertTrue(Host.runUntil(() -> "A B C".equals(titles(list))));

        click(list, 2, R.id.play_queue_item_up_btn);
        assertTrue(Host.runUntil(() -> "A C B".equals(titles(list))));
        click(list, 0, R.id.play_queue_item_remove_btn);
        assertTrue(Host.runUntil(() -> "C B".equals(titles(list))));
    }
}
