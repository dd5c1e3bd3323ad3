/*
 * Converts java.util.Date values and epoch milliseconds to and from strings, and truncates dates
 * to the start of a time slot. The SQL-style helpers format and parse in GMT, while the other
 * helpers use the default time zone and locale. Most slot truncation formats a date with a pattern
 * that leaves out the finer fields, then parses that text back. prepareDateForKey builds on
 * getTimeMatchingTimeFrame to turn a slot into a string key.
 */
package sg.vallavio.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
    public static  final String kDateFormatWeek = "yyyyww";
    public static  final String kDateFormatMonth = "yyyyMM";
    public static  final String kDateFormatDay =  "yyyyMMdd";

    public static final String timeFormat = "yyyy-MM-dd HH:mm:ss";


    /**
     * These codes are switch labels, so they must stay distinct; 24 and 1440 are two codes for the
     * same day slot.
     */
    public static final int kTimeFrame_none = 0;                    // keine timeFrame
    public static final int kTimeFrame_15min = 15;                  // 15 minuten timeFrame
    public static final int kTimeFrame_1hr   = 60;                  // 1 stunde  timeFrame
    public static final int kTimeFrame_1day  = 24;                  // 1 tag     timeFrame
    public static final int kTimeFrame_1day2 = 24 * 60;             // 1 tag2    timeFrame
    public static final int kTimeFrame_1week = 24 * 7;              // 1 wochen  timeFrame
    public static final int kTimeFrame_1month = 30;

    /**
     * Creates an instance of a String from the current time in milliseconds. This uses a UTC
     * {@link TimeZone} to do the formatting.
     * @param time time in milliseconds. the field's type is `long`
     * @return the String representation of the time parameter.
     * @see #getUTCTimeZone()
     */
    public static String MakeSQLTime(long time){
        // A new formatter is made per call, so no SimpleDateFormat (which is not thread-safe) is
        // shared between callers; format(Object) takes the boxed long as epoch milliseconds.
        SimpleDateFormat dateFormat = new SimpleDateFormat(timeFormat);
        dateFormat.setTimeZone(getUTCTimeZone());
        return dateFormat.format(time);

    }

    /**
     * Create a String representation of the Date object parameter. This uses a UTC {@link TimeZone}
     * to do the formatting.
     * @param date the {@link Date} object that will be converted.
     * @return the String representation of the Date object parameter.
     * @see #getUTCTimeZone()
     */
    public static String MakeSQLTime(Date date){
        SimpleDateFormat dateFormat = new SimpleDateFormat(timeFormat);
        dateFormat.setTimeZone(getUTCTimeZone());
        return  dateFormat.format(date);
    }

    /**
     * Returns null both for null input and for text that does not match yyyy-MM-dd HH:mm:ss; the
     * text is read as GMT, so it round-trips with MakeSQLTime.
     */
    public static Date ParseSQLTime(String time){
        if (time == null) return null;
        try{
            SimpleDateFormat dateFormat = new SimpleDateFormat(timeFormat);
            dateFormat.setTimeZone(getUTCTimeZone());
            return  dateFormat.parse(time);
        }catch(ParseException ex){
            return null;
        }
    }

    /**
     * Uses the default time zone, not GMT, so its text differs from MakeSQLTime for the same
     * instant unless the default zone is GMT; stringToDate reads this pattern back.
     */
    public static String dateToString(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        String dateString = dateFormat.format(date);
        return dateString;
    }

    /**
     * Returns null when the text does not match the pattern.
     */
    public static  Date stringToDate(String str) {

        Date date = null;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
            date = dateFormat.parse(str);
        } catch (ParseException e) {
        }
        return date;
    }

    public static Date getTimeSlotHour(Date date) {
        if (date == null)  return null;
        //set mins and Seconds to 0
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd HH:00:00");
        try {
            // The 00:00 in the pattern is literal text, so 14:37:52 is written ending in 14:00:00
            // and parsing that back gives the start of the hour; on a parse error the input date
            // is returned unchanged.
            date = dateFormat.parse(dateFormat.format(date));
        } catch (ParseException e) {
        }
        return date;
    }


    public static Date getTimeSlot15minutes(Date date) {
        if (date == null) return null;

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int min = cal.get(Calendar.MINUTE);
        // Rounds the minute down to a multiple of 15: 47 gives floor(3.13) = 3, then 45; the % 60
        // never changes a result here, since the largest is 45.
        min = (int) Math.floor(min* 1.0 / 15 ) * 15 % 60;
        cal.set(Calendar.MINUTE, min);

        //set sec to 00
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd HH:mm:00");
        try {
            // The round trip drops seconds and milliseconds; if parsing fails, the calendar time
            // is returned with its seconds kept.
            date = dateFormat.parse(dateFormat.format(cal.getTime()));
        } catch (ParseException e) {
            date = cal.getTime();
        }
        return date;
    }

    public static Date getCurrentTimeSlotHour() {
        return getTimeSlotHour(new Date());
    }

    public static Date getCurrentTimeSlot15minutes() {
        return getTimeSlot15minutes(new Date());
    }


    /**
     * Truncates date to the fields in format by formatting and parsing back; a field missing from
     * the pattern takes its default on parse, so yyyyMM keeps year and month and gives the first
     * day at midnight. Monday is set as the first day of the week for week-based patterns such as
     * ww. On a parse error the input is returned unchanged.
     */
    public static Date ReformatDate(String format, Date date) {

        if (date == null)  return null;
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);

        try {
            Calendar cal = Calendar.getInstance();
            cal.setFirstDayOfWeek(Calendar.MONDAY);
            dateFormat.setCalendar(cal);

            date = dateFormat.parse(dateFormat.format(date));
        } catch (ParseException e) {
        }
        return date;
    }


    // timeFrame: 15: 15-minute slot, 60: hour slot, 24/1440: day slot, 168: week slot, 30: month slot
    public static Date getTimeMatchingTimeFrame(int timeFrame, Date date) {

        if (date == null) return null;

        // The digits, slashes and spaces in these patterns are literal text, so the round trip
        // keeps only year with week, year with month and day, or year with month; an unknown code
        // returns the date unchanged.
        switch (timeFrame) {
            case kTimeFrame_15min: return getTimeSlot15minutes(date);
            case kTimeFrame_1hr  : return getTimeSlotHour(date);
            case kTimeFrame_1week : return ReformatDate("yyyy/ww/01 00:00:00", date); // 1st day, start of the week
            case kTimeFrame_1day :
            case kTimeFrame_1day2  : return ReformatDate("yyyy/MM/dd 00:00:00", date); // month, day
            case kTimeFrame_1month : return ReformatDate("yyyy/MM/01 00:00:00", date); // first day of the month
            default: break;
        }
        return date;
    }

    public static String getStringDateDay(Date date) {
        String str = "";
        // A null date gives an empty string rather than null.
        if (date == null) return str;

        SimpleDateFormat dateFormat = new SimpleDateFormat(kDateFormatDay);

        str = dateFormat.format(date);
        return str;
    }

    public static String getStringDateMonth(Date date) {
        String str = "";
        if (date == null) return str;

        SimpleDateFormat dateFormat = new SimpleDateFormat(kDateFormatMonth);

        str = dateFormat.format(date);
        return str;
    }

    // DAY Info
    public static Date getDateDay(Date date) {
        return ReformatDate(kDateFormatDay, date);
    }

    // WEEK Info
    public static Date getDateWeek(Date date) {
        return ReformatDate(kDateFormatWeek, date);
    }

    // year-month
    public static Date getDateMonth(Date date) {
        return ReformatDate(kDateFormatMonth, date);
    }

    /**
     * The key is a slot prefix followed by the slot start in a code-specific pattern, so code 60
     * at 14:37 gives "H" followed by the yyyyMMddHH text for hour 14.
     */
    public static String prepareDateForKey(int timeFrame, Date date) {

        if (date == null) return "";

        String formatter = "yyyyMMddHHmm";
        String key = null;

        // Truncating first makes every date in the same slot produce the same key.
        Date slotDate = getTimeMatchingTimeFrame(timeFrame, date);

        // Code 24 has no break and falls into the 1440 case, so both get the "D" prefix and the
        // day pattern.
        switch (timeFrame) {
            case kTimeFrame_15min:  formatter = "yyyyMMddHHmm"; key = "15m"; break;
            case kTimeFrame_1hr  :  formatter = "yyyyMMddHH"; key = "H"; break;
            case kTimeFrame_1day :  formatter = kDateFormatDay;
            case kTimeFrame_1day2 : formatter = kDateFormatDay; key = "D"; break;
            case kTimeFrame_1week : formatter = kDateFormatWeek; key = "W"; break;
            case kTimeFrame_1month : formatter = kDateFormatMonth; key = "M"; break;
        }
        return key + new SimpleDateFormat(formatter).format(slotDate);
    }

    /**
     * The "GMT" zone has zero offset and no daylight saving, so it stands for UTC in the SQL
     * helpers.
     */
    public static TimeZone getUTCTimeZone(){
        return TimeZone.getTimeZone("GMT");
    }

    public static Calendar getUTCCalendar(){
        return Calendar.getInstance(getUTCTimeZone());
    }

}
