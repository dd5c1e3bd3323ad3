package sg.vallavio.laylio.playqueue;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import sg.vallavio.AppCompatActivityWithSubscriptions;
import sg.vallavio.ObservableOps;
import sg.vallavio.audio.PlayQueue;
import sg.vallavio.audio.PlayQueueItem;
import sg.vallavio.audio.PlayQueueWithId;
import sg.vallavio.audio.QueueHelper;
import sg.vallavio.config.listeners.PlayQueueObservable;
import sg.vallavio.laylio.AdvertisingIdHelper;
import sg.vallavio.laylio.R;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.service.RadioactiveServiceClient;

/**
 * The podcast play queue: tapping an item plays it, "Up" moves it one place up and "Remove" takes
 * it out; every change is stored through QueueHelper and the list follows the stored queue.
 */
public class PlayQueueListActivity extends AppCompatActivityWithSubscriptions {

    private ArrayAdapter<PlayQueueItem> adapter;
    private PlayQueue playQueue = new PlayQueue();
    private Observable<PlayQueueWithId> playQueueWithIdObs;
    private QueueHelper queueHelper;
    private RadioactiveServiceClient serviceClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_queue_layout);
        serviceClient = RadioactiveServiceClient.getInstance();
        String authority = getString(R.string.contentprovider_authority);
        playQueueWithIdObs = ObservableOps.toPlayQueueWithId(
                new PlayQueueObservable(authority).create(getContentResolver(), new Handler()).observeOn(AndroidSchedulers.mainThread()),
                new AdvertisingIdHelper(getApplicationContext()).getAdIdObservable().observeOn(AndroidSchedulers.mainThread()));
        queueHelper = new QueueHelper(getApplicationContext(), authority, playQueueWithIdObs);

        adapter = new ArrayAdapter<PlayQueueItem>(this, R.layout.play_queue_item_view, R.id.play_queue_item_title,
                new ArrayList<PlayQueueItem>()) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                final PlayQueueItem item = getItem(position);
                TextView title = (TextView) row.findViewById(R.id.play_queue_item_title);
                title.setText(item.getPlaylistItem().getTitle());
                title.setTextColor(item.getId().equals(playQueue.getCurrentPlayingItemId()) ? Color.YELLOW : Color.WHITE);
                row.findViewById(R.id.play_queue_item_up_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        queueHelper.moveToPosition(playQueue, item, Math.max(0, position - 1));
                    }
                });
                row.findViewById(R.id.play_queue_item_remove_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        queueHelper.removeFromQueue(playQueue, item);
                    }
                });
                return row;
            }
        };
        ListView list = (ListView) findViewById(R.id.play_queue_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                queueHelper.playItemInQueue(playQueue, adapter.getItem(position).getId());
                serviceClient.startPlayQueue(getContentResolver(), getString(R.string.product_id),
                        getString(R.string.contentprovider_authority));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        serviceClient.connect(this, getString(R.string.product_id), getString(R.string.contentprovider_authority));
        addSubscriptions(playQueueWithIdObs.subscribe(new CrashlyticsLoggingSubscriber<PlayQueueWithId>() {
            @Override
            public void onNext(PlayQueueWithId playQueueWithId) {
                playQueue = playQueueWithId.getPlayQueue();
                adapter.clear();
                for (PlayQueueItem item : playQueue.getQueueItems()) {
                    adapter.add(item);
                }
            }
        }));
    }

    @Override
    protected void onPause() {
        super.onPause();
        serviceClient.disconnect(this);
    }
}
