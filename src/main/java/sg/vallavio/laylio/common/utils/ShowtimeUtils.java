/*
 * Turns weekly showtimes, each an ISO weekday with UTC start and end times, into zoned date-times
 * for the current week and into display text. asTextList groups showtimes by local start and end
 * time along with the weekdays they fall on. It orders the groups by earliest weekday, merges
 * consecutive weekdays into ranges, and renders each range with the constructor's day names and
 * H:mm times. The static helpers use the device's default time zone unless a zone is passed.
 */
package sg.vallavio.laylio.common.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalTime;

import sg.vallavio.Tuple2;
import sg.vallavio.config.programmes.Showtime;

public class ShowtimeUtils {

    /**
     * Day names indexed by ISO weekday minus one, so entry 0 is shown for Monday and seven entries
     * are needed.
     */
    private final String[] daysOfTheWeek;

    private static final String RANGE_SEPARATOR = " - ";

    public ShowtimeUtils(String[] daysOfTheWeek) {
        this.daysOfTheWeek = daysOfTheWeek;
    }


    /**
     * Both comparisons are strict, so the exact start or end instant is not active; the showtime
     * is placed in the current UTC week, so a currentTime in another week never matches.
     */
    public static boolean isActiveShowtime(DateTime currentTime, Showtime showtime) {
        Tuple2<DateTime, DateTime> showtimeWithDate = convertShowtimeToDateTimeWithTimeZone(showtime);
        return showtimeWithDate.getA().isBefore(currentTime) && showtimeWithDate.getB().isAfter(currentTime);
    }

    public static Tuple2<DateTime, DateTime> convertShowtimeToDateTimeWithTimeZone(Showtime showtime, DateTimeZone displayTimeZone) {

        int datePortion = showtime.getWeekdayIso();

        // An end time earlier than its start means the show runs past midnight, so the end moves
        // to the next day: 22:00 to 02:00 gives an offset of 1.
        int endDateOffset = showtime.getEndTimeUtc().compareTo(showtime.getStartTimeUtc()) < 0 ? 1 : 0;

        // Starts from now in UTC and moves to the showtime's ISO weekday within that week. It then
        // sets the UTC time of day, and withZone changes only the display zone: a Monday 23:00 UTC
        // start shown in UTC+8 reads Tuesday 07:00.
        DateTime startTimeInTimeZoneWithDate =
                new DateTime(DateTimeZone.UTC).withDayOfWeek(datePortion)
                        .withMillisOfDay(showtime.getStartTimeUtc().getMillisOfDay())
                        .withZone(displayTimeZone);
        DateTime endTimeInTimeZoneWithDate =
                new DateTime(DateTimeZone.UTC).withDayOfWeek(datePortion)
                        .plusDays(endDateOffset)
                        .withMillisOfDay(showtime.getEndTimeUtc().getMillisOfDay())
                        .withZone(displayTimeZone);

        return new Tuple2<>(startTimeInTimeZoneWithDate, endTimeInTimeZoneWithDate);
    }

    public static Tuple2<DateTime, DateTime> convertShowtimeToDateTimeWithTimeZone(Showtime showtime) {
        return convertShowtimeToDateTimeWithTimeZone(showtime, DateTimeZone.getDefault());
    }

    /**
     * Drops the dates, keeping only wall-clock times in the device's default zone.
     */
    public static Tuple2<LocalTime, LocalTime> convertShowtimeToLocalTimeWithTimeZone(Showtime showtime) {
        return new Tuple2<>(
                convertShowtimeToDateTimeWithTimeZone(showtime).getA().toLocalTime(),
                convertShowtimeToDateTimeWithTimeZone(showtime).getB().toLocalTime()
        );
    }

    /**
     * Hours are not zero padded, so 9:05 to 10:30 prints as 9:05 - 10:30.
     */
    public static String convertIntervalToString(Tuple2<LocalTime, LocalTime> interval) {
        return interval.getA().toString("H:mm") + " - " + interval.getB().toString("H:mm");
    }

    /**
     * The steps must run in this order: sorting needs the grouped day sets, and simplifySchedule
     * keeps that sorted order for convertToTextList.
     */
    public List<Tuple2<String, String>> asTextList(List<Showtime> showtimes) {
        Map<Tuple2<LocalTime, LocalTime>, SortedSet<Integer>> intervalToDayMap = groupShowtimesByTimeInterval(showtimes);
        List<Tuple2<LocalTime, LocalTime>> sortedIntervals = getKeysSortedByDay(intervalToDayMap);
        Map<Tuple2<LocalTime, LocalTime>, List<Tuple2<Integer, Integer>>> simplifiedIntervalToRangeMap =
                simplifySchedule(intervalToDayMap, sortedIntervals);
        return convertToTextList(simplifiedIntervalToRangeMap);
    }

    private Map<Tuple2<LocalTime, LocalTime>, SortedSet<Integer>> groupShowtimesByTimeInterval(List<Showtime> showtimes) {
        Map<Tuple2<LocalTime, LocalTime>, SortedSet<Integer>> intervalGroupedByDay =
                new HashMap<>();

        for (Showtime showtime : showtimes) {
            Tuple2<LocalTime, LocalTime> interval =
                    new Tuple2<>(
                            convertShowtimeToLocalTimeWithTimeZone(showtime).getA(),
                            convertShowtimeToLocalTimeWithTimeZone(showtime).getB()
                    );
            if (!intervalGroupedByDay.containsKey(interval)) {
                intervalGroupedByDay.put(interval, new TreeSet<Integer>());
            }
            // The day kept is the start's weekday after zone conversion, which can differ from
            // getWeekdayIso when the display zone shifts the start across midnight; grouping of
            // equal intervals relies on Tuple2 equality.
            intervalGroupedByDay.get(interval).add(convertShowtimeToDateTimeWithTimeZone(showtime).getA().getDayOfWeek());
        }
        return intervalGroupedByDay;
    }

    private List<Tuple2<String, String>> convertToTextList(Map<Tuple2<LocalTime, LocalTime>, List<Tuple2<Integer, Integer>>> simplifiedSchedule) {
        List<Tuple2<String, String>> textRanges = new ArrayList<>();
        // Iteration follows the LinkedHashMap from simplifySchedule, so rows come out by interval
        // in day order and, within an interval, by ascending day range.
        for (Tuple2<LocalTime, LocalTime> localTimeTimeRange : simplifiedSchedule.keySet()) {
            for (Tuple2<Integer, Integer> dayRange : simplifiedSchedule.get(localTimeTimeRange)) {
                textRanges.add(
                        new Tuple2<>(
                                convertRangeToString(dayRange),
                                convertIntervalToString(localTimeTimeRange)
                        )
                );
            }
        }
        return textRanges;
    }

    private String convertRangeToString(Tuple2<Integer, Integer> intRange) {
        String fromStr = getDayString(intRange.getA());
        String toStr = getDayString(intRange.getB());
        // A one-day range such as (3,3) shows one name; (1,5) shows daysOfTheWeek[0] -
        // daysOfTheWeek[4].
        return fromStr.equals(toStr) ? fromStr : fromStr + RANGE_SEPARATOR + toStr;
    }

    private String getDayString(Integer day) {
        return daysOfTheWeek[day-1];
    }

    private Map<Tuple2<LocalTime, LocalTime>, List<Tuple2<Integer, Integer>>> simplifySchedule(Map<Tuple2<LocalTime, LocalTime>, SortedSet<Integer>> scheduleMap, List<Tuple2<LocalTime, LocalTime>> sortedIntervals) {
        // Keeps the intervals in the given sorted order
        Map<Tuple2<LocalTime, LocalTime>, List<Tuple2<Integer, Integer>>> simplifiedMap = new LinkedHashMap<>();
        for (Tuple2<LocalTime, LocalTime> interval : sortedIntervals) {
            simplifiedMap.put(interval, extractRanges(scheduleMap.get(interval)));
        }
        return simplifiedMap;
    }

    /**
     * Walks the sorted days and extends the current range while each day is one more than its end:
     * {1,2,3,5,7} gives (1,3), (5,5), (7,7). Day 7 and day 1 are never joined across the week
     * boundary, and an empty set gives an empty list.
     */
    private List<Tuple2<Integer, Integer>> extractRanges(SortedSet<Integer> ints) {
        List<Tuple2<Integer, Integer>> ranges = new ArrayList<>();
        if (ints.size() == 0) {
            return ranges;
        }
        Iterator<Integer> iter = ints.iterator();
        Integer current = iter.next();
        Integer start = current;
        Integer end = start;
        Tuple2<Integer, Integer> currentRange = new Tuple2<>(start, end);
        while (iter.hasNext()) {
            current = iter.next();
            if (current.equals(currentRange.getB()+1)) {
                currentRange = new Tuple2<>(currentRange.getA(), current);
            } else {
                ranges.add(currentRange);
                currentRange = new Tuple2<>(current, current);
            }
        }
        // The last open range is added here because the loop only adds a range when a gap closes
        // it.
        ranges.add(currentRange);
        return ranges;
    }

    private List<Tuple2<LocalTime, LocalTime>> getKeysSortedByDay(final Map<Tuple2<LocalTime, LocalTime>, SortedSet<Integer>> map) {
        List<Tuple2<LocalTime, LocalTime>> sortedIntervalList = new ArrayList<>(map.keySet());
        Collections.sort(sortedIntervalList, new Comparator<Tuple2<LocalTime, LocalTime>>() {
            @Override
            public int compare(Tuple2<LocalTime, LocalTime> interval1, Tuple2<LocalTime, LocalTime> interval2) {
                // Every set holds at least one day, since each key is added together with a day,
                // so first() cannot fail. Intervals with the same earliest day keep the HashMap's
                // order because Collections.sort is stable.
                return map.get(interval1).first().compareTo(map.get(interval2).first());
            }
        });
        return sortedIntervalList;
    }
}
