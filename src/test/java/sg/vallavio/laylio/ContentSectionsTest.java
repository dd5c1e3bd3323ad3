package sg.vallavio.laylio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sg.vallavio.laylio.ContentFixture.idle;
import static sg.vallavio.laylio.ContentFixture.list;
import static sg.vallavio.laylio.ContentFixture.start;
import static sg.vallavio.laylio.ContentFixture.startNext;
import static sg.vallavio.laylio.ContentFixture.tap;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import sg.vallavio.service.RadioactiveMusicService;
import stubs.StandInServer;

/**
 * Each content section from its landing screen, on the content stand-in's data stored in the
 * provider: a product and two stations with several items of each kind.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentSectionsTest {

    @Before
    public void storeContent() {
        ContentFixture.storeAll();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent parent(Class<?> type, String parentId) {
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("selected_item_parent_id", parentId);
    }

    @Test
    public void djsGoFromStationTileToListToDetail() {
        DJsLandingActivity landing = start(DJsLandingActivity.class, null);
        RecyclerView tiles = list(landing, R.id.contentlist_items);
        // The product has no DJs: one tile per station, in the stations' order.
        assertEquals(2, tiles.getAdapter().getItemCount());
        tap(tiles, 0);
        DJsActivity djs = startNext(landing, DJsActivity.class);
        assertEquals("laylio-fm", djs.getParentId());
        RecyclerView djList = list(djs, R.id.contentlist_items);
        assertEquals(3, djList.getAdapter().getItemCount());
        tap(djList, 0);
        DJsDetailActivity detail = startNext(djs, DJsDetailActivity.class);
        assertEquals("laylio-fm-dj1", detail.getIntent().getStringExtra("selected_item"));
        assertTrue(text(detail, R.id.djs_detail_name).length() > 0);
    }

    @Test
    public void oneItemGoesStraightToItsDetail() {
        Host.store("events", "laylio-fm",
                "[" + ContentFixture.read("stations/laylio-fm/events").split("\n")[1].replaceAll(",$", "") + "]");
        EventsLandingActivity landing = start(EventsLandingActivity.class, null);
        RecyclerView tiles = list(landing, R.id.contentlist_items);
        assertEquals(3, tiles.getAdapter().getItemCount());
        tap(tiles, 1);
        EventsDetailActivity detail = startNext(landing, EventsDetailActivity.class);
        assertEquals("laylio-fm-event1", detail.getIntent().getStringExtra("selected_item"));
        tap(tiles, 0);
        EventsActivity events = startNext(landing, EventsActivity.class);
        assertEquals(2, list(events, R.id.contentlist_items).getAdapter().getItemCount());
    }

    /** The device's geocoder, which knows one address wherever it is asked, and may not be asked on the main thread (a network look-up). */
    @Implements(Geocoder.class)
    public static class OneAddressGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new IllegalStateException("geocoding on the main thread");
            }
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, "1 Esplanade Drive");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = OneAddressGeocoder.class)
    public void eventDetailShowsTheEventWithItsPlace() throws Exception {
        EventsActivity events = start(EventsActivity.class, parent(EventsActivity.class, "laylio"));
        tap(list(events, R.id.contentlist_items), 1);
        EventsDetailActivity detail = startNext(events, EventsDetailActivity.class);
        assertEquals("Concert in the Park", text(detail, R.id.event_title));
        assertEquals(android.view.View.VISIBLE, detail.findViewById(R.id.map_holder).getVisibility());
        assertEquals("Marina Bay", text(detail, R.id.event_location_description));
        assertTrue(Host.runUntil(() -> "1 Esplanade Drive".equals(text(detail, R.id.event_location))));
        detail.findViewById(R.id.event_link).performClick();
        idle();
        assertEquals("http://127.0.0.1:18080/events/laylio-2",
                shadowOf(detail).getNextStartedActivity().getStringExtra("selected_item"));
    }

    @Test
    public void feedCategoriesBecomeTabsWithTheUncategorisedLast() {
        Host.store("feeds", "laylio",
                ContentFixture.read("products/laylio/feeds").replace("\"categories\": [\"news\", \"local\"]", "\"categories\": []"));
        FeedsActivity feeds = start(FeedsActivity.class, parent(FeedsActivity.class, "laylio"));
        TabLayout tabs = (TabLayout) feeds.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("showbiz", tabs.getTabAt(0).getText().toString());
        assertEquals(feeds.getString(R.string.uncategorised_label), tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void feedCategoryOfSeveralFeedsListsThemAndOpensTheTapped() {
        Host.store("feeds", "laylio",
                ContentFixture.read("products/laylio/feeds").replace("[\"news\", \"local\"]", "[\"showbiz\"]"));
        FeedsActivity feeds = start(FeedsActivity.class, parent(FeedsActivity.class, "laylio"));
        assertEquals(android.view.View.GONE, feeds.findViewById(R.id.tabs).getVisibility());
        RecyclerView list = list(feeds, R.id.contentlist_items);
        assertEquals(2, list.getAdapter().getItemCount());
        tap(list, 1);
        FeedsDetailActivity detail = startNext(feeds, FeedsDetailActivity.class);
        assertEquals("laylio-feed2", detail.getIntent().getStringExtra("selected_item"));
        assertTrue(list(detail, R.id.feed_item_list).getAdapter().getItemCount() > 0);
    }

    @Test
    public void feedTabOfOneFeedShowsItsStories() {
        // The first story has no image.
        Host.store("feeds", "laylio-fm", ContentFixture.read("stations/laylio-fm/feeds").replaceFirst("\"image\": \"[^\"]*\", ", ""));
        FeedsActivity feeds = start(FeedsActivity.class, parent(FeedsActivity.class, "laylio-fm"));
        assertEquals(3, ((TabLayout) feeds.findViewById(R.id.tabs)).getTabCount());
        RecyclerView stories = list(feeds, R.id.feed_item_list);
        assertEquals("Headlines", text(feeds, R.id.category_lbl));
        assertTrue(stories.getAdapter().getItemCount() > 1);
        tap(stories, 0);
        assertEquals(WebViewActivity.class.getName(), shadowOf(feeds).getNextStartedActivity().getComponent().getClassName());
        // Its card, recycled for the second story, shows that story's image.
        RecyclerView.ViewHolder card = stories.findViewHolderForAdapterPosition(0);
        assertEquals(View.GONE, card.itemView.findViewById(R.id.img_feed_item_image).getVisibility());
        stories.getAdapter().bindViewHolder(card, 1);
        assertEquals(View.VISIBLE, card.itemView.findViewById(R.id.img_feed_item_image).getVisibility());
    }

    @Test
    public void photosGoFromAlbumToSwipeAndOn() {
        PhotoAlbumsLandingActivity landing = start(PhotoAlbumsLandingActivity.class, null);
        // Tiles keep their height inside the ripple wrapper.
        int tileHeight = Math.round(160 * landing.getResources().getDisplayMetrics().density);
        assertEquals(tileHeight, list(landing, R.id.contentlist_items).getChildAt(0).getHeight());
        tap(list(landing, R.id.contentlist_items), 0);
        PhotoAlbumsActivity albums = startNext(landing, PhotoAlbumsActivity.class);
        tap(list(albums, R.id.contentlist_items), 0);
        PhotoAlbumsDetailActivity album = startNext(albums, PhotoAlbumsDetailActivity.class);
        RecyclerView photos = list(album, R.id.photos_grid_view);
        assertEquals(3, photos.getAdapter().getItemCount());
        assertEquals(tileHeight, photos.getChildAt(0).getHeight());
        tap(photos, 1);
        ActivityController<PhotosSwipeActivity> controller = Robolectric.buildActivity(PhotosSwipeActivity.class,
                shadowOf(album).getNextStartedActivity()).setup();
        idle();
        PhotosSwipeActivity swipe = controller.get();
        ViewPager pager = (ViewPager) swipe.findViewById(R.id.photos_view_pager);
        assertEquals(1, pager.getCurrentItem());
        // After a trip to the background, a swipe is tracked once, with the photo swiped to.
        controller.pause().resume();
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        pager.setCurrentItem(0);
        List<String> tracked = new ArrayList<>();
        for (Intent sent; (sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if ("track.action.VIEW_INDEX_OF_PHOTO".equals(sent.getAction())) {
                tracked.add(sent.getStringExtra("track.param.CONTENT_NAME"));
            }
        }
        assertEquals(Collections.singletonList("Studio photo 1"), tracked);
        swipe.findViewById(R.id.next_photo_btn).performClick();
        swipe.findViewById(R.id.next_photo_btn).performClick();
        idle();
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void videosGoFromCategoryTabToThePlayer() {
        VideoPlaylistsLandingActivity landing = start(VideoPlaylistsLandingActivity.class, null);
        tap(list(landing, R.id.contentlist_items), 0);
        VideoPlaylistsActivity playlists = startNext(landing, VideoPlaylistsActivity.class);
        assertEquals(2, ((TabLayout) playlists.findViewById(R.id.tabs)).getTabCount());
        RecyclerView videos = list(playlists, R.id.contentlist_items);
        assertEquals("Live Sessions", text(playlists, R.id.category_lbl));
        assertEquals(Math.round(120 * playlists.getResources().getDisplayMetrics().density), videos.getChildAt(0).getHeight());
        tap(videos, 1);
        Intent player = shadowOf(playlists).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("layliov12", player.getStringExtra("selected_item"));
        VideoPlayerActivity video = start(VideoPlayerActivity.class, player);
        assertEquals("Video 2", text(video, R.id.video_description));
    }

    @Test
    @Config(shadows = ShadowGoogleSignatureVerifier.class)
    public void podcastsGoFromPlaylistToTheFilePlayerWhichPlaysRewindsAndPlaysADownload() throws Exception {
        StandInServer.start();
        ServiceController<RadioactiveMusicService> service = Host.musicService();
        Host.advertisingIdService();
        Host.store("userprofiles", "laylio", "{\"id\":\"listener-1\"}");
        // the station that the login screen's Skip selected
        Host.store("selecteditems", "laylio",
                "{\"selectedStationId\":\"laylio-fm\",\"playingStationId\":\"laylio-fm\",\"playingPlayQueueItemId\":\"\",\"playbackType\":\"STATION\"}");
        PlaylistsLandingActivity landing = start(PlaylistsLandingActivity.class, null);
        assertEquals(3, list(landing, R.id.contentlist_items).getAdapter().getItemCount());
        tap(list(landing, R.id.contentlist_items), 0);
        PlaylistsActivity playlists = startNext(landing, PlaylistsActivity.class);
        tap(list(playlists, R.id.contentlist_items), 2);
        PlaylistsDetailActivity detail = startNext(playlists, PlaylistsDetailActivity.class);
        RecyclerView rows = list(detail, R.id.contentlist_items);
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals(1, rows.getAdapter().getItemViewType(0));
        // the 30 s episode is tapped with no player opened before
        tap(rows, 1);
        FilePlayerActivity player = startNext(detail, FilePlayerActivity.class);
        // the player's bind is served first; then the host delivers the start that the app sent
        for (Intent sent; (sent = shadowOf(detail).getNextStartedService()) != null; ) {
            if (sent.getComponent() != null && RadioactiveMusicService.class.getName().equals(sent.getComponent().getClassName())) {
                service.withIntent(sent).startCommand(0, 1);
            }
        }
        assertTrue(Host.runUntil(() -> "00:30".equals(text(player, R.id.player__progress_end_lbl))
                && text(player, R.id.player__progress_start_lbl).compareTo("00:02") >= 0));
        player.getServiceClient().doSeekToFilePosition(18);
        assertTrue(Host.runUntil(() -> "00:18".equals(text(player, R.id.player__progress_start_lbl))));
        player.findViewById(R.id.player__btn_rewind).performClick();
        assertTrue(Host.runUntil(() -> text(player, R.id.player__progress_start_lbl).compareTo("00:18") < 0));
        assertTrue(text(player, R.id.player__progress_start_lbl).matches("00:0[89]"));

        // the 5 s episode is downloaded, as the system's download manager does it
        rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.menu_download_btn).performClick();
        idle();
        DownloadManager.Request request = shadowOf((DownloadManager) detail.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0);
        File file = new File(detail.getCacheDir(), "episode.mp3");
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            Files.copy(in, file.toPath());
        }
        request.setDestinationUri(Uri.fromFile(file));
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // the 5 s episode goes to the end of the queue, which goes on to it, played from its file
        rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.menu_more_btn).performClick();
        idle();
        player.getServiceClient().doSeekToFilePosition(28);
        assertTrue(Host.runUntil(() -> "00:05".equals(text(player, R.id.player__progress_end_lbl))
                && text(player, R.id.player__progress_start_lbl).compareTo("00:02") >= 0));
    }

    @Test
    public void podcastEpisodeWithoutUrlIsLeftOutOfItsPlaylist() {
        PlaylistsDetailActivity detail = start(PlaylistsDetailActivity.class,
                parent(PlaylistsDetailActivity.class, "laylio").putExtra("selected_item", "laylio-podcast4"));
        // the header and the playlist's episode with a URL
        assertEquals(2, list(detail, R.id.contentlist_items).getAdapter().getItemCount());
    }

    @Test
    public void showsGoFromListToWeeklySchedule() {
        ProgrammesLandingActivity landing = start(ProgrammesLandingActivity.class, null);
        tap(list(landing, R.id.contentlist_items), 0);
        ProgrammesFragmentsActivity shows = startNext(landing, ProgrammesFragmentsActivity.class);
        RecyclerView showList = list(shows, R.id.programmes_calendar_list);
        assertEquals(3, showList.getAdapter().getItemCount());
        tap(showList, 1);
        ProgrammesDetailActivity detail = startNext(shows, ProgrammesDetailActivity.class);
        assertEquals("Drive Time", text(detail, R.id.programmes_detail_name));
        // Monday to Friday at 09:00 UTC: the same weekdays in every zone from UTC-9 east.
        assertEquals("Monday - Friday", ((ScheduleListItem) ((ListView) detail.findViewById(R.id.programmes_detail_schedule))
                .getAdapter().getItem(0)).getDays());
    }

    @Test
    public void calendarGroupsShowsByWeekday() {
        Host.store("selecteditems", "laylio",
                "{\"selectedStationId\":\"laylio-fm\",\"playingStationId\":\"laylio-fm\",\"playingPlayQueueItemId\":\"\",\"playbackType\":\"STATION\"}");
        ProgrammesFragmentsActivity shows = start(ProgrammesFragmentsActivity.class,
                parent(ProgrammesFragmentsActivity.class, "laylio-fm"));
        shows.findViewById(R.id.switcher_list).performClick();
        shows.findViewById(R.id.switcher_calendar).performClick();
        idle();
        // The calendar stays chosen when a sync stores the stations again.
        Host.store("stations", "laylio", ContentFixture.read("products/laylio/stations"));
        idle();
        RecyclerView days = list(shows, R.id.programmes_calendar_list);
        assertEquals(7, days.getAdapter().getItemCount());
        // Each weekday header opens the shows of its day, and together they hold every showtime.
        int total = 0;
        for (int day = 0; day < 7; day++) {
            tap(days, day);
            int count = days.getAdapter().getItemCount() - 7;
            for (int i = day + 1; i <= day + count; i++) {
                assertEquals(2, days.getAdapter().getItemViewType(i));
            }
            total += count;
            tap(days, day);
            assertEquals(7, days.getAdapter().getItemCount());
        }
        assertEquals(ContentFixture.read("stations/laylio-fm/programmes").split("weekdayIso").length - 1, total);
    }

    @Test
    public void contactUsShowsTheStationAndMailsIt() {
        ContactUsLandingActivity landing = start(ContactUsLandingActivity.class, null);
        RecyclerView tiles = list(landing, R.id.contentlist_items);
        assertEquals(3, tiles.getAdapter().getItemCount());
        tap(tiles, 1);
        ContactUsDetailActivity detail = startNext(landing, ContactUsDetailActivity.class);
        assertEquals("Laylio FM", text(detail, R.id.contact_us_product_station_name));
        detail.findViewById(R.id.contact_email_btn).performClick();
        idle();
        assertEquals("mailto:laylio-fm@laylio.example", shadowOf(detail).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.contact_phone_btn).performClick();
        idle();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+65 6000 0001", dial.getDataString());
    }
}
