/*
 * Pairs a played Song with the local date-time it was played, as a Validatable history entry.
 */
package sg.vallavio.config;

import org.joda.time.LocalDateTime;

import sg.vallavio.common.data.Song;

public class PlayoutHistoryItem implements Validatable {
    private Song song;
    private LocalDateTime playedtime;

    public PlayoutHistoryItem(Song song, LocalDateTime playedtime) {
        this.song = song;
        this.playedtime = playedtime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PlayoutHistoryItem that = (PlayoutHistoryItem) o;

        if (!song.equals(that.song)) return false;
        return playedtime.equals(that.playedtime);

    }

    @Override
    public int hashCode() {
        int result = song.hashCode();
        result = 31 * result + playedtime.hashCode();
        return result;
    }

    @Override
    public boolean isValid() {
        // Valid only when both parts are present and the song passes its own isValid check; the
        // null check comes first, so song.isValid is never called on null.
        return song != null && song.isValid() && playedtime != null;
    }

    public Song getSong(){
        return song;
    }
}
