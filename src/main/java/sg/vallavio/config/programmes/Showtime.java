/*
 * Describes one weekly slot as a weekday number with start and end times of day, held as Joda-Time
 * LocalTime values in UTC. Validity depends only on both times being present, and equality and
 * hashing cover all three fields.
 */
package sg.vallavio.config.programmes;

import org.joda.time.LocalTime;

import sg.vallavio.config.Validatable;

public class Showtime implements Validatable {
    /**
     * The weekday is stored as given, and no range is checked, either here or in isValid.
     */
    private int weekdayIso;
    private LocalTime startTimeUtc;
    private LocalTime endTimeUtc;

    public Showtime(int weekdayIso, LocalTime startTimeUtc, LocalTime endTimeUtc) {
        this.weekdayIso = weekdayIso;
        this.startTimeUtc = startTimeUtc;
        this.endTimeUtc = endTimeUtc;
    }

    public int getWeekdayIso() {
        return weekdayIso;
    }

    public LocalTime getStartTimeUtc() {
        return startTimeUtc;
    }

    public LocalTime getEndTimeUtc() {
        return endTimeUtc;
    }

    @Override
    public boolean isValid() {
        // Only null is rejected. The order of the times is not compared, so a start of 23:00 with
        // an end of 01:00 passes, as does a start equal to the end.
        return getEndTimeUtc() != null && getStartTimeUtc() != null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Showtime showtime = (Showtime) o;

        if (weekdayIso != showtime.weekdayIso) return false;
        if (startTimeUtc != null ? !startTimeUtc.equals(showtime.startTimeUtc) : showtime.startTimeUtc != null)
            return false;
        return !(endTimeUtc != null ? !endTimeUtc.equals(showtime.endTimeUtc) : showtime.endTimeUtc != null);
    }

    @Override
    public int hashCode() {
        // The weekday int is the seed, and each time's hash is then folded in with a multiplier of
        // 31.
        int result = weekdayIso;
        result = 31 * result + (startTimeUtc != null ? startTimeUtc.hashCode() : 0);
        result = 31 * result + (endTimeUtc != null ? endTimeUtc.hashCode() : 0);
        return result;
    }
}
