package sg.vallavio.utils;

import java.util.Iterator;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import sg.vallavio.config.calltoprayer.PrayerSchedule;

/**
 * Static helpers that pick one prayer time or one PrayerSchedule out of a set of schedules,
 * relative to a reference DateTime.
 */
public class CallToPrayerUtils {

    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    private static final String TIME_FORMAT = "h:mm";

    /**
     * Finds the time in {@code times} that falls on the same day as the current time.
     * @param times {@code DateTime[]} array of times to check
     * @return a {@link Result} that contains the matching {@link DateTime} object from the
     * {@code times} parameter.
     */
    public static Result<DateTime> getTargetDatePrayerTime(DateTime[] times){
        return getTargetDatePrayerTime(DateTime.now(), times);
    }

    /**
     * Finds the time in {@code times} that falls on the same day as the {@code targetDate}
     * passed in, compared in the time zone of {@code targetDate}.
     * @param targetDate {@code DateTime} object that represents the date that the resulting
     * {@code DateTime} must have.
     * @param times {@code DateTime[]} array of times to check
     * @return a {@code Result} that contains the matching {@code DateTime} object from the
     * {@code times} parameter.
     */
    public static Result<DateTime> getTargetDatePrayerTime(DateTime targetDate, DateTime[] times){
        // This stays null only until the loop finishes. The flag below decides whether it becomes
        // a Failure.
        Result<DateTime> result = null;

        boolean foundCorrrespondingTime = false;

        // The first time that matches the target day wins, and later entries on the same day are
        // ignored. An empty array yields Failure, and a null array throws NullPointerException.
        for(DateTime time: times){
            if(time.withZone(targetDate.getZone()).getDayOfYear() == targetDate.getDayOfYear()){
                result = new Success<>(time);
                foundCorrrespondingTime = true;
                break;
            }
        }

        if(!foundCorrrespondingTime){
            result = new Failure<>();
        }
        return result;
    }

    /**
     * Returns the {@link Result} that contains the {@link PrayerSchedule} object that
     * matches the soonest upcoming prayer from the current time.
     * @param map Map of prayer name vs {@link PrayerSchedule} objects.
     * @return {@link PrayerSchedule} object which represents the following upcoming prayer, encoded
     * in a {@link Result} object.
     */
    public static Result<PrayerSchedule> getNextUpTodayPrayerSchedule(Map<String,PrayerSchedule> map){
        return getNextUpTodayPrayerSchedule(map, DateTime.now());
    }

    /**
     * Gets the first {@code PrayerSchedule} that is due from the {@code fromDate} parameter. It uses the
     * day and time zone of {@code fromDate} as the reference point to find the closest
     * prayer.
     * @param map a Map of prayer name vs the {@link PrayerSchedule}
     * @param fromDate {@link DateTime} to check against
     * @return {@link PrayerSchedule} object which represents the following upcoming prayer, encoded
     * in a {@link Result} object.
     */
    public static Result<PrayerSchedule> getNextUpTodayPrayerSchedule(Map<String,PrayerSchedule> map, DateTime fromDate){
        String nextUpTodayTimingName = null;
        Result<PrayerSchedule> result;

        long currentMillis = fromDate.getMillis();
        // A value of 0 means no candidate has been seen yet. A candidate exactly 0 ms away is
        // stored, but the next candidate still replaces it.
        long biggestMillis = 0;
        Iterator it = map.entrySet().iterator();
        while(it.hasNext()){
            Map.Entry entry = (Map.Entry)it.next();
            String timeName = (String) entry.getKey();
            PrayerSchedule sched =
                    (PrayerSchedule) entry.getValue();
            Result<DateTime> timeResult =
                    getTargetDatePrayerTime(fromDate, sched.getLocalTimings());
            if(timeResult.isSuccessful()){
                DateTime time = timeResult.get();
                time = time.withZone(fromDate.getZone());
                if(time.isAfter(currentMillis)){
                    long timeAfterCurrentMillis = Math.abs(currentMillis - time.getMillis());

                    // Because the test is <=, a tie goes to the entry iterated later, so the map's
                    // iteration order decides which name wins.
                    if(biggestMillis == 0 || timeAfterCurrentMillis<=biggestMillis){
                        biggestMillis = timeAfterCurrentMillis;
                        nextUpTodayTimingName = timeName;
                    }

                }
            }
        }
        // This returns the schedule stored under the winning key, looked up again by name.
        if(nextUpTodayTimingName != null){
            result = new Success<>(map.get(nextUpTodayTimingName));
        }else{
            result = new Failure<>();
        }
        return result;
    }

    /**
     * Gets the first {@link PrayerSchedule} that is due tomorrow. Uses the current time as the reference.
     *
     * @param map Map of name vs {@link PrayerSchedule}.
     * @return {@link PrayerSchedule} object as a value in a {@link Result} object.
     */
    public static Result<PrayerSchedule> getTomorrowFirstPrayerSchedule(Map<String,PrayerSchedule> map){
        return getTomorrowFirstPrayerSchedule(map, DateTime.now());
    }

    /**
     * Gets the first {@link PrayerSchedule} that is due tomorrow starting from the following
     * midnight 00:00:00 AM just after {@code fromDate}. The closest prayer is determined using the time zone
     * of the {@code fromDate} object.
     * @param map Map of name vs {@link PrayerSchedule}
     * @param fromDate reference point for today's date. The resulting {@link PrayerSchedule} will be on a date
     *                 right after the date represented by fromDate.
     * @return {@link PrayerSchedule} object as a value in a {@code Result} object.
     */
    public static Result<PrayerSchedule> getTomorrowFirstPrayerSchedule(Map<String,PrayerSchedule> map,
                                                                        DateTime fromDate){
        String nextTmrwTimingName = null;
        Result<PrayerSchedule> result;

        //1. determine tomorrow date as midnight start of day
        DateTime nextDayMidnight = fromDate.plusDays(1);
        // The date fields are rebuilt with hour and minute set to 0 in fromDate's zone, so the
        // search is anchored at the start of that day.
        nextDayMidnight = new DateTime(nextDayMidnight.getYear(),
                nextDayMidnight.getMonthOfYear(), nextDayMidnight.getDayOfMonth(),
                0,0, fromDate.getZone());

        //2. from the midnight tmrw, get the one that is closest in time to midnight
        long midnightAdjusted = nextDayMidnight.getMillis();
        // As above, 0 means no candidate yet.
        long closestPrayer = 0;
        Iterator it = map.entrySet().iterator();
        while(it.hasNext()){
            Map.Entry entry = (Map.Entry)it.next();
            String timeName = (String) entry.getKey();
            PrayerSchedule sched =
                    (PrayerSchedule) entry.getValue();
            //get tomorrow's prayer that is closest to midnight
            Result<DateTime> prayerResult =
                    getTargetDatePrayerTime(nextDayMidnight, sched.getLocalTimings());
            if(prayerResult.isSuccessful()){
                // getTargetDatePrayerTime already limits candidates to the day of nextDayMidnight.
                // So this is the distance forward from that midnight.
                long timeAfterMidnight = Math.abs(midnightAdjusted - prayerResult.get().getMillis());

                // The test is <=, so on a tie the entry iterated later wins.
                if(closestPrayer == 0 || timeAfterMidnight<=closestPrayer){
                    closestPrayer = timeAfterMidnight;
                    nextTmrwTimingName = timeName;
                }
            }
        }
        if(nextTmrwTimingName != null){
            result = new Success<>(map.get(nextTmrwTimingName));
        }else{
            result = new Failure<>();
        }
        return result;
    }

    /**
     * Formats the {@code source DateTime} object so it can be rendered for readability.
     * @param source {@code DateTime} object to format
     * @return formatted time string to display.
     */
    public static String formatToDisplayableTime(DateTime source){
        // The source is rendered with the DATE_TIME_FORMAT pattern and output as "h:mm", a 12-hour
        // clock with no AM/PM marker. For example, 13:05 shows as "1:05".
        return DateTimeFormat.forPattern(DATE_TIME_FORMAT)
                .parseDateTime(source.toString()).toString(TIME_FORMAT);
    }

}
