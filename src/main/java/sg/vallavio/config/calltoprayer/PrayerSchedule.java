/*
 * Stores a named list of prayer times as strings and checks at construction that each one parses
 * as a Joda DateTime. It converts them on demand into DateTime arrays in UTC, in a given zone or
 * in the default zone. All three getters go through getLocalTimings(DateTimeZone), which parses
 * the strings again on every call.
 */
package sg.vallavio.config.calltoprayer;

import java.io.Serializable;
import java.util.Arrays;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class PrayerSchedule implements Serializable {
    private String[] timings;
    private String displayName;

    private static final long serialVersionUID = 3689136891316691058L;

    /**
     * The constructor never checks the number of timings passed.
     * Each timing must be parseable as a date time.
     */
    public PrayerSchedule(String displayName, String[] timings) {
        if (timings != null) {
            checkTimingsValidity(timings);
            this.displayName = displayName;
            this.timings = timings;
        } else {
            throw new NullPointerException("Timings cannot be null");
        }

    }

    /**
     * Parsing here uses the default zone and only proves that each string parses; the first bad
     * string's exception propagates out of the constructor.
     */
    private void checkTimingsValidity(String[] strings) {
        try {
            for (String s : strings) {
                new DateTime(s);
            }
        } catch (Exception e) {
            throw e;
        }
    }

    public String getDisplayName() {
        return displayName;
    }


    public DateTime[] getUTCTimings() {
        return getLocalTimings(DateTimeZone.UTC);
    }

    public DateTime[] getLocalTimings(DateTimeZone timeZone) {
        int arraySize = timings.length;
        DateTime[] utcTimings = new DateTime[arraySize];
        int i = 0;
        for (String timing : timings) {
            // A string without an offset is read as UTC and then shifted, keeping the instant:
            // 05:30 with no offset, asked for in a +08:00 zone, comes out as 13:30.
            DateTime temp = new DateTime(timing, DateTimeZone.UTC);
            temp = temp.withZone(timeZone);
            utcTimings[i] = temp;
            i++;
        }
        return utcTimings;
    }

    public DateTime[] getLocalTimings() {
        return getLocalTimings(DateTimeZone.getDefault());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PrayerSchedule that = (PrayerSchedule) o;

        if (displayName != null ? !displayName.equals(that.displayName) : that.displayName != null) return false;
        // Compares the timings by content, not by array identity.
        return Arrays.equals(timings, that.timings);

    }

    @Override
    public int hashCode() {
        int result = displayName != null ? displayName.hashCode() : 0;
        result = 31 * result + Arrays.hashCode(timings);
        return result;
    }
}
