/*
 * Song metadata is built either from an id, artist and track or from a JSON object, and toJSON
 * writes it back to JSON. JSON parsing turns missing text fields into empty strings and a bad or
 * missing cover URL into null. A missing or unparsable duration becomes 0 through the getLongValue
 * helpers. isValid requires a non-empty id, and equals and hashCode cover all eight fields.
 */
package sg.vallavio.common.data;

import java.io.Serializable;
import java.net.URL;

import org.json.JSONObject;

import sg.vallavio.config.Identifiable;
import sg.vallavio.config.Validatable;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.json.JSONUtils;

/**
 * Immutable!
 */
public class Song implements Serializable, Identifiable, Validatable {

    private static final long serialVersionUID = 2724173426214820686L;

    private final String id;
    private final String artist;
    private final String track;
    private final String album;
    private final long duration;
    /**
     * Not final because the JSON constructor assigns it in both the try and the catch, which the
     * definite-assignment rules forbid for a final field.
     */
    private URL coverUrl;
    private final String clipUrl;
    private final String lyrics;

    /**
     * Unset fields default to empty strings, duration 0 and no cover, so only id, artist and track
     * can be null here.
     */
    public Song(String id, String artist, String track) {
        this.id = id;
        this.artist = artist;
        this.track = track;
        this.album = "";
        this.coverUrl = null;
        this.duration = 0;
        this.clipUrl = "";
        this.lyrics = "";
    }

    public Song(JSONObject object) {
        // optString returns an empty string for a missing key, so these fields are non-null even
        // when the JSON lacks them.
        this.id = StringUtils.EmptyIfNull(object.optString("id"));
        this.artist = StringUtils.EmptyIfNull(object.optString("artist"));
        this.track = StringUtils.EmptyIfNull(object.optString("track"));
        try {
            // An empty or malformed coverUrl makes the URL constructor throw, which leaves
            // coverUrl null; getCoverUrl then reports it as an empty string.
            this.coverUrl = new URL(object.optString("coverUrl"));
        } catch (Exception e) {
            this.coverUrl = null;
        }
        this.clipUrl = StringUtils.EmptyIfNull(object.optString("clipUrl"));
        // Duration arrives as a string, so only the String branch of getLongValue applies:
        // "240000" gives 240000, while "" or "abc" gives 0.
        this.duration = getLongValue(object.optString("duration"));
        this.album = StringUtils.EmptyIfNull(object.optString("album"));
        this.lyrics = StringUtils.EmptyIfNull(object.optString("lyrics"));
    }

    public String getArtist() {
        return artist;
    }

    public String getTrack() {
        return track;
    }

    public String getAlbum() {
        return album;
    }

    public long getDuration() {
        return duration;
    }

    public String getCoverUrl() {
        if (coverUrl == null) {
            return "";
        } else {
            return coverUrl.toString();
        }
    }

    public URL getRawCoverUrl() {
        return coverUrl;
    }

    public String getClipUrl() {
        return clipUrl;
    }

    public String getLyrics() {
        return lyrics;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return toJSON().toString();
    }

    public JSONObject toJSON() {
        JSONObject object = new JSONObject();
        try {
            object.put("id", JSONUtils.toJSON(id));
            object.put("artist", JSONUtils.toJSON(artist));
            object.put("track", JSONUtils.toJSON(track));
            object.put("coverUrl", JSONUtils.toJSON(coverUrl));
            object.put("clipUrl", JSONUtils.toJSON(clipUrl));
            object.put("duration", duration >= 0 ? duration : 0);
            object.put("album", JSONUtils.toJSON(album));
            object.put("lyrics", JSONUtils.toJSON(lyrics));
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return object;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Song song = (Song) o;

        if (duration != song.duration) return false;
        if (id != null ? !id.equals(song.id) : song.id != null) return false;
        if (artist != null ? !artist.equals(song.artist) : song.artist != null) return false;
        if (track != null ? !track.equals(song.track) : song.track != null) return false;
        if (album != null ? !album.equals(song.album) : song.album != null) return false;
        if (coverUrl != null ? !coverUrl.equals(song.coverUrl) : song.coverUrl != null)
            return false;
        if (clipUrl != null ? !clipUrl.equals(song.clipUrl) : song.clipUrl != null) return false;
        return lyrics != null ? lyrics.equals(song.lyrics) : song.lyrics == null;

    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (artist != null ? artist.hashCode() : 0);
        result = 31 * result + (track != null ? track.hashCode() : 0);
        result = 31 * result + (album != null ? album.hashCode() : 0);
        // Folds the long into an int by XOR of its high and low 32 bits, as Long.hashCode does.
        result = 31 * result + (int) (duration ^ (duration >>> 32));
        result = 31 * result + (coverUrl != null ? coverUrl.hashCode() : 0);
        result = 31 * result + (clipUrl != null ? clipUrl.hashCode() : 0);
        result = 31 * result + (lyrics != null ? lyrics.hashCode() : 0);
        return result;
    }

    @Override
    public boolean isValid() {
        // artist and track may be empty but not null; id must be non-empty, so a Song parsed from
        // JSON without an id is invalid.
        return artist != null
                && id != null && !id.isEmpty()
                && track != null;
    }

    /**
     * Calls the two-argument form with no exception to throw, and maps any exception it raises to
     * 0.
     */
    public static long getLongValue(final Object a) {

        try {
            return getLongValue(a, null);
        } catch (Exception e) {
            return 0;
        }
    }

    public static <T extends Exception> long getLongValue(final Object a, final T e)
            throws T {

        {
            // Null input returns 0 unless an exception was supplied, in which case that exception
            // is thrown.
            if (null == a) {
                if (null != e) {
                    throw e;
                }
            } else {
                final Class<Long> c1 = Long.class;

                final Class<?> c2 = a.getClass();

                if (c1.equals(c2)) {

                    return (long) a;

                } else if (Integer.class.equals(c2)) {

                    return (int) a;

                } else if (String.class.equals(c2)) {

                    try {
                        return Long.parseLong((String) a);
                    } catch (final Exception ex) {
                        // A parse failure throws the supplied exception rather than the
                        // NumberFormatException.
                        throw e;
                    }
                }
            }

            // Reached for null input with no exception supplied, and for any other type, such as a
            // Double, which yields 0 instead of being converted.
            return 0;
        }
    }
}
