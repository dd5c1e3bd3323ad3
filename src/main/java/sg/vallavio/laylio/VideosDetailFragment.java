/*
 * Shows the videos of one playlist as a grid and opens a player for the video the user taps.
 * onCreate reads the parent and item ids from the fragment arguments and builds observables for
 * the product's stations and for the selected playlist. onCreateView builds the grid and an empty
 * adapter. onResume then adds three subscriptions. Selected item plus stations drive the adapter's
 * selection colouring. Each playlist refills the adapter and the title label. Each click, paired
 * with the latest playlist, is matched back to its Video by hash-code id and passed to
 * VideoPlayerActivity.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;

import sg.vallavio.FragmentWithSubscriptions;
import sg.vallavio.PairUp;
import sg.vallavio.Tuple2;
import sg.vallavio.config.listeners.StationsObservable;
import sg.vallavio.config.listeners.VideoPlaylistsObservable;
import sg.vallavio.config.stations.Station;
import sg.vallavio.config.videos.Video;
import sg.vallavio.config.videos.VideoPlaylist;
import sg.vallavio.laylio.common.SpacesItemDecoration;
import sg.vallavio.laylio.common.ripplecolor.SelectedItemRippleColorTargetSubscriber;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.tracking.TrackerFactory;
import sg.vallavio.tracking.AbstractTracker;
import sg.vallavio.utils.SelectedItemHelper;
import sg.vallavio.utils.YoutubeIdExtractor;

public class VideosDetailFragment extends FragmentWithSubscriptions {

    /**
     * Both ids come from the argument keys "selected_item_parent_id" and "selected_item" and
     * select the playlist in initObservables.
     */
    private String parentId;
    private String itemId;
    private Observable<List<Station>> stationsObservable;

    private RecyclerView videoListView;
    private ContentListItemAdapter adapter;
    /**
     * Subscribed twice in onResume: once to fill the list and once to resolve clicks.
     */
    private Observable<VideoPlaylist> videoPlaylistObservable;
    private SelectedItemHelper selectedItemHelper;
    private AbstractTracker tracker;
    private TextView categoryTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TrackerFactory trackerFactory = new TrackerFactory();

        tracker = trackerFactory.getTracker(getContext());
        // getArguments() must be non-null here; a missing key leaves the id null, and that null is
        // passed on to selectById.
        parentId = getArguments().getString("selected_item_parent_id");
        itemId = getArguments().getString("selected_item");

        // Must follow the two reads above, because initObservables passes parentId and itemId to
        // selectById.
        initObservables();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.video_detail_fragment_layout, container, false);
        videoListView = (RecyclerView) view.findViewById(R.id.contentlist_items);
        categoryTitle = (TextView) view.findViewById(R.id.category_lbl);
        // Starts with an empty list; items only arrive through the playlist subscription in
        // onResume.
        adapter = new ContentListItemAdapter(getActivity(), new ArrayList<ContentListItem>(),
                R.layout.video_list_item_view, R.id.video_title, R.id.video_image,
                centerImageInside());


        // Item spacing and column count come from integer resources, so they can differ per device
        // configuration.
        videoListView.addItemDecoration(new SpacesItemDecoration(
                getResources().getInteger(R.integer.grid_list_padding)));
        videoListView.setLayoutManager(new GridLayoutManager(getActivity(),
                getResources().getInteger(R.integer.small_content_columns)));
        // Tells RecyclerView that changes to the adapter's contents do not change the list's own
        // size.
        videoListView.setHasFixedSize(true);

        videoListView.setAdapter(adapter);
        return view;

    }

    private void initObservables() {
        String authority = getResources().getString(R.string.contentprovider_authority);
        final String productId = getResources().getString(R.string.product_id);
        // Stations are selected by the product id, not by the playlist's parent id.
        stationsObservable = new StationsObservable(authority).selectByParentId(productId,
                                                                                getActivity(),
                                                                                getLoaderManager());
        // Delivered on the main thread so the onNext handlers in onResume can touch the adapter
        // and the title view directly.
        videoPlaylistObservable =
                new VideoPlaylistsObservable(authority)
                        .selectById(parentId, itemId, getActivity(), getLoaderManager())
                                .observeOn(AndroidSchedulers.mainThread());

        selectedItemHelper = new SelectedItemHelper(getContext(), productId, authority);

    }


    @Override
    public void onResume() {
        // The subscriptions below are created again on every resume and reference the adapter, so
        // onCreateView must have run first.
        super.onResume();

        //Bind logic to change color of selected ListItem
        addSubscription(
                Observable.combineLatest(
                        selectedItemHelper.getSelectedItemObservable(),
                        stationsObservable,
                        new PairUp())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                new SelectedItemRippleColorTargetSubscriber(
                                        adapter)));

        // Each emission replaces the whole adapter list and the category label with the new
        // playlist's videos and title.
        addSubscription(
                videoPlaylistObservable.subscribe(
                        new CrashlyticsLoggingSubscriber<VideoPlaylist>(){
                            @Override
                            public void onNext(VideoPlaylist videoPlaylist) {
                                String playlistTitleName = videoPlaylist.getTitle();
                                adapter.setItems(videoToVideoListItem(videoPlaylist));
                                categoryTitle.setText(playlistTitleName);
                            }
                        })
        );


        // combineLatest waits until both a click and a playlist have arrived. After that it emits
        // on a new value from either source, pairing it with the latest value of the other.
        addSubscription(
                Observable.combineLatest(
                        adapter.getItemClickObservable(),
                        videoPlaylistObservable,
                        new Func2<ContentListItem, VideoPlaylist, Tuple2<ContentListItem, VideoPlaylist>>() {
                            @Override
                            public Tuple2<ContentListItem, VideoPlaylist> call(
                                    ContentListItem contentListItem, VideoPlaylist videoPlaylist) {
                                return new Tuple2<>(contentListItem, videoPlaylist);
                            }
                        }).subscribe(new CrashlyticsLoggingSubscriber<Tuple2<ContentListItem, VideoPlaylist>>() {
                            @Override
                            public void onNext(Tuple2<ContentListItem, VideoPlaylist> tuple2) {
                                ContentListItem clickedItem = tuple2.getA();
                                VideoPlaylist playList = tuple2.getB();
                                // These stay empty when no video in the playlist matches the
                                // clicked id.
                                String videoUrl = "", videoTitle = "", videoDescription = "";

                                List<Video> videos = playList.getVideos();
                                // The loop does not stop at the first match. If two videos share
                                // an id, the last one's link, title and description are used.
                                for (Video video : videos) {
                                    // Item ids are String.valueOf(video.hashCode()), as built in
                                    // videoToVideoListItem. For example, a hash of -17 becomes the
                                    // id "-17", and it must compare equal to the current
                                    // playlist's video.
                                    if (clickedItem.getId().equals(String.valueOf(video.hashCode()))) {
                                        videoUrl = video.getLinkString();
                                        videoTitle = video.getTitle();
                                        videoDescription = video.getDescription();
                                    }
                                }
                                YoutubeIdExtractor youtubeidExtractor = new YoutubeIdExtractor();
                                // Extraction runs twice on success, once to test and once to read.
                                // A failed extraction sends an empty id.
                                String youtubeId = youtubeidExtractor.extractYoutubeId(videoUrl)
                                        .isSuccessful() ?
                                        youtubeidExtractor.extractYoutubeId(videoUrl).get() :
                                        "";
                                // "selected_item" carries the extracted YouTube id, while
                                // "selected_video_url" carries the raw link.
                                Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                                intent.putExtra("selected_video_url", videoUrl);
                                intent.putExtra("selected_video_title", videoTitle);
                                intent.putExtra("selected_video_description", videoDescription);
                                intent.putExtra("selected_item_parent_name", playList.getTitle());
                                intent.putExtra("selected_item", youtubeId);
                                startActivity(intent);

                            }
                        })
        );
    }

    /**
     * Builds one list item per video in playlist order. Each item takes its id from the video's
     * hash code, its image URL and its title.
     */
    private List<ContentListItem> videoToVideoListItem(VideoPlaylist playList)
    {
        List<ContentListItem> videoList = new ArrayList<>();
        for (Video video : playList.getVideos()) {
            videoList.add(
                    new ContentListItem(String.valueOf(video.hashCode()),
                                    video.getImage_url(),
                                    video.getTitle()));
        }

        return videoList;
    }

    /**
     * Passed to the adapter constructor; it always returns false.
     */
    private boolean centerImageInside() {
        return false;
    }

}
