package sg.vallavio.laylio;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

import sg.vallavio.DownloadManagerOps;
import sg.vallavio.NonNullFilter;
import sg.vallavio.ObservableOps;
import sg.vallavio.PairUp;
import sg.vallavio.Tuple2;
import sg.vallavio.audio.PlayQueueWithId;
import sg.vallavio.audio.QueueHelper;
import sg.vallavio.common.data.UserProfile;
import sg.vallavio.config.listeners.PlayQueueObservable;
import sg.vallavio.config.listeners.PlaylistsObservable;
import sg.vallavio.config.listeners.UserProfileObservable;
import sg.vallavio.config.playlists.Playlist;
import sg.vallavio.config.playlists.PlaylistItem;
import sg.vallavio.laylio.common.ripplecolor.SelectedItemRippleColorTargetSubscriber;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.common.utils.ImageSelector;
import sg.vallavio.laylio.tracking.TrackerFactory;
import sg.vallavio.service.RadioactiveServiceClient;
import sg.vallavio.tracking.AbstractTracker;

/**
 * Shows one playlist's episodes: a tap plays the episode in the file player, the menu button adds
 * it to the play queue (the header's adds them all) and the download button keeps it on the device.
 */
public class PlaylistsDetailActivity extends ToolbarActivityWithSubscriptions {

    private PlaylistItemRecyclerViewAdapter adapter;
    private TextView title;
    private AbstractTracker tracker;
    private String parentId;
    private String parentName;
    private String playlistId;
    private Observable<Playlist> playlistObservable;
    private Observable<PlayQueueWithId> playQueueWithIdObservable;
    private QueueHelper queueHelper;
    private DownloadManagerOps downloadManagerOps;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = new TrackerFactory().getTracker(this);
        setContentView(R.layout.content_list_layout);
        parentId = getIntent().getStringExtra("selected_item_parent_id");
        parentName = getIntent().getStringExtra("selected_item_parent_name");
        playlistId = getIntent().getStringExtra("selected_item");

        title = (TextView) findViewById(R.id.contentlist_title);
        RecyclerView list = (RecyclerView) findViewById(R.id.contentlist_items);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PlaylistItemRecyclerViewAdapter(this);
        list.setAdapter(adapter);
        downloadManagerOps = new DownloadManagerOps(this);

        String authority = getResources().getString(R.string.contentprovider_authority);
        final String productId = getResources().getString(R.string.product_id);
        playlistObservable = new PlaylistsObservable(authority)
                .selectById(parentId, playlistId, this, getSupportLoaderManager())
                .observeOn(AndroidSchedulers.mainThread());
        // The queue the music service plays: the one stored under the product's user profile.
        Observable<String> profileIdObservable = new UserProfileObservable(authority)
                .create(getContentResolver(), new Handler())
                .map(new Func1<Map<String, UserProfile>, String>() {
                    @Override
                    public String call(Map<String, UserProfile> profiles) {
                        return profiles.containsKey(productId) ? profiles.get(productId).getId() : null;
                    }
                }).filter(new NonNullFilter<String>());
        playQueueWithIdObservable = ObservableOps.toPlayQueueWithId(
                new PlayQueueObservable(authority).create(getContentResolver(), new Handler()), profileIdObservable)
                .observeOn(AndroidSchedulers.mainThread());
        queueHelper = new QueueHelper(getApplicationContext(), authority, playQueueWithIdObservable);
    }

    @Override
    public void onResume() {
        super.onResume();
        addSubscriptions(getSelectedItemWithStationObs().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SelectedItemRippleColorTargetSubscriber(adapter)));

        // Rows are drawn as soon as the playlist is there; the play queue only marks the playing one.
        addSubscriptions(Observable.combineLatest(playlistObservable,
                playQueueWithIdObservable.startWith((PlayQueueWithId) null), new PairUp<Playlist, PlayQueueWithId>())
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Playlist, PlayQueueWithId>>() {
                    @Override
                    public void onNext(Tuple2<Playlist, PlayQueueWithId> tuple) {
                        Playlist playlist = tuple.getA();
                        title.setText(playlist.getTitle());
                        adapter.setItems(toRows(playlist, tuple.getB()));
                    }
                }));

        addSubscriptions(playlistObservable.first().subscribe(new CrashlyticsLoggingSubscriber<Playlist>() {
            @Override
            public void onNext(Playlist playlist) {
                tracker.trackPlaylistDetailView(parentId, parentName, playlist.getId(), playlist.getTitle());
            }
        }));

        addSubscriptions(ObservableOps.mergeWithLatest(adapter.getItemViewClickObs(),
                Observable.combineLatest(playlistObservable, playQueueWithIdObservable, new PairUp<Playlist, PlayQueueWithId>()))
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<PlaylistItemWithViewInfo, Tuple2<Playlist, PlayQueueWithId>>>() {
                    @Override
                    public void onNext(Tuple2<PlaylistItemWithViewInfo, Tuple2<Playlist, PlayQueueWithId>> tuple) {
                        PlaylistItem item = tuple.getA().getPlaylistItem();
                        tracker.trackPlaylistItemSelect(parentId, parentName, item.getTitle());
                        queueHelper.cueItemAndPlayNow(tuple.getB().getB().getPlayQueue(),
                                tuple.getA().getPlaylistParentId(), tuple.getB().getA().getTitle(), item, null);
                        RadioactiveServiceClient.getInstance().startPlayQueue(getContentResolver(),
                                getString(R.string.product_id), getString(R.string.contentprovider_authority));
                        PlayerIntentHelper playerIntentHelper = new PlayerIntentHelper(PlaylistsDetailActivity.this);
                        playerIntentHelper.setSelectedPlaylistId(playlistId);
                        startActivity(playerIntentHelper.getPlayerIntent().putExtra("tier_of_a_task", getTierOfATask() + 1));
                    }
                }));

        addSubscriptions(ObservableOps.mergeWithLatest(adapter.getMenuButtonClickObs(),
                Observable.combineLatest(playlistObservable, playQueueWithIdObservable, new PairUp<Playlist, PlayQueueWithId>()))
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<PlaylistItemWithViewInfo, Tuple2<Playlist, PlayQueueWithId>>>() {
                    @Override
                    public void onNext(Tuple2<PlaylistItemWithViewInfo, Tuple2<Playlist, PlayQueueWithId>> tuple) {
                        queueHelper.addToEndOfQueue(tuple.getB().getB().getPlayQueue(), tuple.getA().getPlaylistParentId(),
                                tuple.getB().getA().getTitle(), tuple.getA().getPlaylistItem(), null);
                    }
                }));

        addSubscriptions(ObservableOps.mergeWithLatest(adapter.getHeaderMenuButtonClickObs(),
                Observable.combineLatest(playlistObservable, playQueueWithIdObservable, new PairUp<Playlist, PlayQueueWithId>()))
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<View, Tuple2<Playlist, PlayQueueWithId>>>() {
                    @Override
                    public void onNext(Tuple2<View, Tuple2<Playlist, PlayQueueWithId>> tuple) {
                        Playlist playlist = tuple.getB().getA();
                        queueHelper.addToEndOfQueue(tuple.getB().getB().getPlayQueue(), parentId, playlist.getTitle(),
                                playlist.getItems(), null);
                    }
                }));

        // A download is titled with the episode's UUID, under which DownloadManagerOps finds it.
        addSubscriptions(adapter.getDownloadButtonClickObs().subscribe(new CrashlyticsLoggingSubscriber<PlaylistItem>() {
            @Override
            public void onNext(PlaylistItem item) {
                ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(
                        new DownloadManager.Request(Uri.parse(item.getUrlString())).setTitle(item.getUrlStringUUID()));
            }
        }));
    }

    private List<PlaylistItemType> toRows(Playlist playlist, PlayQueueWithId playQueueWithId) {
        List<PlaylistItemType> rows = new ArrayList<>();
        PlaylistItem playing = playQueueWithId != null && playQueueWithId.getPlayQueue().getCurrentPlayingPlayQueueItem().isSuccessful()
                ? playQueueWithId.getPlayQueue().getCurrentPlayingPlayQueueItem().get().getPlaylistItem() : null;
        rows.add(new PlaylistDetailHeaderItem(playlist.getTitle(), parentName, ImageSelector.getDisplayImageURL(
                playlist.getImages(), 1, 1, ImageSelector.selectPlaylistDisplayImage(playlist.getCoverUrl(),
                        playlist.getItems().isEmpty() ? null : playlist.getItems().get(0).getImage()))));
        for (PlaylistItem item : playlist.getItems()) {
            DownloadSign sign = downloadManagerOps.getLocalUriByUUID(item.getUrlStringUUID()).isSuccessful()
                    ? DownloadSign.DOWNLOADED : DownloadSign.NOT_DOWNLOAD;
            rows.add(new PlaylistDetailContentItem(new Tuple2<>(parentId, item), item.equals(playing), sign));
        }
        return rows;
    }

    @Override
    public int getBackgroundImageViewId() {
        return R.id.contentlist_background_img;
    }

    @Override
    public int getTitleTextViewId() {
        return R.id.contentlist_title;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }
}
