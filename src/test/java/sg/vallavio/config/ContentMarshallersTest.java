package sg.vallavio.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sg.vallavio.config.calltoprayer.PrayerInfo;
import sg.vallavio.config.events.Event;
import sg.vallavio.config.programmes.Programme;

/**
 * What the sync stores must read back whole, dates, times and Uris included.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentMarshallersTest {
    private static <T extends Validatable> T roundTrip(GsonListJsonMarshaller<T> marshaller, String path) throws Exception {
        return roundTripJson(marshaller, new String(Files.readAllBytes(new File("stubs/data/api/" + path + ".json").toPath()), StandardCharsets.UTF_8));
    }

    private static <T extends Validatable> T roundTripJson(GsonListJsonMarshaller<T> marshaller, String json) {
        List<T> items = marshaller.fromJson(json);
        List<T> back = marshaller.fromJson(marshaller.toJson(items));
        assertFalse(back.isEmpty());
        assertEquals(items.size(), back.size());
        return back.get(0);
    }

    @Test
    public void storedContentReadsBackWithItsDatesTimesAndUris() throws Exception {
        Event event = roundTrip(new EventJsonMarshaller(), "stations/laylio-fm/events");
        assertEquals(new LocalDateTime(2027, 1, 12, 10, 0), event.getStart());
        Programme programme = roundTrip(new ProgrammeJsonMarshaller(), "stations/laylio-fm/programmes");
        assertEquals(new LocalTime(22, 0), programme.getShowtimes().get(0).getStartTimeUtc());
        PrayerInfo prayerInfo = roundTripJson(new PrayerInfoJsonMarshaller(), "[{\"id\":\"p\",\"media\":{\"url\":\"http://127.0.0.1:18080/a.mp3\"},"
                + "\"zones\":{\"sg\":{\"displayName\":\"SG\",\"description\":\"\",\"schedule\":{\"subuh\":{\"displayName\":\"Subuh\","
                + "\"timings\":[\"2026-12-14T21:40:00.000Z\"]}}}}}]");
        assertEquals("http", prayerInfo.getMedia().getUrl().getScheme());
        roundTrip(new StationJsonMarshaller(), "products/laylio/stations");
        roundTrip(new DJsJsonMarshaller(), "stations/laylio-fm/djs");
        roundTrip(new FeedsJsonMarshaller(), "products/laylio/feeds");
        roundTrip(new PhotoAlbumJsonMarshaller(), "products/laylio/photoalbums");
        roundTrip(new PlaylistJsonMarshaller(), "products/laylio/audioplaylists");
        roundTrip(new VideoPlaylistJsonMarshaller(), "products/laylio/videoplaylists");
    }
}
