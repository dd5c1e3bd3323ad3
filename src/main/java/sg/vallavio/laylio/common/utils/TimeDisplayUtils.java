/*
 * Formats durations given in seconds or milliseconds as zero-padded mm:ss, or HH:mm:ss from one
 * hour up, using Joda-Time period formatters.
 */
package sg.vallavio.laylio.common.utils;

import org.joda.time.Period;
import org.joda.time.format.PeriodFormatterBuilder;

public class TimeDisplayUtils {

    private static final String SEPARATOR = ":";

    public static String getFormattedDisplayBySeconds(int timeInSeconds) {
        // normalizedStandard splits the seconds into hours, minutes and seconds: 3725 gives
        // 01:02:05 and 125 gives 02:05.
        Period timePeriod = Period.seconds(timeInSeconds).normalizedStandard();
        PeriodFormatterBuilder readableTimeFormatter = new PeriodFormatterBuilder().printZeroAlways();
        String timeDisplay;
        if (timeInSeconds >= 3600) {
            timeDisplay = readableTimeFormatter.minimumPrintedDigits(2).appendHours().appendSeparator(SEPARATOR).minimumPrintedDigits(2).appendMinutes().appendSeparator(SEPARATOR).minimumPrintedDigits(2).appendSeconds().toFormatter().print(timePeriod);
        } else if (timeInSeconds >=0 && timeInSeconds < 3600) {
            timeDisplay = readableTimeFormatter.minimumPrintedDigits(2).appendMinutes().appendSeparator(SEPARATOR).minimumPrintedDigits(2).appendSeconds().toFormatter().print(timePeriod);
        } else {
            // Negative input has no valid format, so a text marker is returned.
            timeDisplay = "Unknown duration";
        }

        return timeDisplay;
    }

    public static String getFormattedDisplayByMillis(long timeInMillis) {
        // The cast keeps only the low 32 bits, so durations beyond Integer.MAX_VALUE milliseconds,
        // about 24.8 days, wrap and may turn negative, which falls to the --:--:-- branch.
        int _timeInMillis = (int) timeInMillis;
        // Leftover milliseconds are not printed, so 61500 shows as 01:01.
        Period timePeriod = Period.millis(_timeInMillis).normalizedStandard();
        PeriodFormatterBuilder readableTimeFormatter = new PeriodFormatterBuilder().printZeroAlways();
        String timeDisplay;
        if (_timeInMillis >= 3600000) {
            timeDisplay = readableTimeFormatter.minimumPrintedDigits(2).appendHours().appendSeparator(SEPARATOR).minimumPrintedDigits(2).appendMinutes().appendSeparator(SEPARATOR).minimumPrintedDigits(2).appendSeconds().toFormatter().print(timePeriod);
        } else if (_timeInMillis >=0 && _timeInMillis < 3600000) {
            timeDisplay = readableTimeFormatter.minimumPrintedDigits(2).appendMinutes().appendSeparator(SEPARATOR).minimumPrintedDigits(2).appendSeconds().toFormatter().print(timePeriod);
        } else {
            timeDisplay = "--:--:--";
        }

        return timeDisplay;
    }
}
