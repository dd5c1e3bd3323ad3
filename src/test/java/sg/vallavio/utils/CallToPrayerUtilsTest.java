package sg.vallavio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.LinkedHashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

import sg.vallavio.config.calltoprayer.PrayerSchedule;

public class CallToPrayerUtilsTest {
    private static final DateTimeZone SINGAPORE = DateTimeZone.forID("Asia/Singapore");

    /** Timings are UTC; the day that counts is the one in the reference time's zone (UTC+8 here). */
    private final Map<String, PrayerSchedule> schedules = new LinkedHashMap<String, PrayerSchedule>() {{
        // 05:40 on the 14th and on the 15th in Singapore, both on the previous UTC day
        put("subuh", new PrayerSchedule("Subuh", new String[]{"2026-12-13T21:40:00.000Z", "2026-12-14T21:40:00.000Z"}));
        put("isyak", new PrayerSchedule("Isyak", new String[]{"2026-12-14T11:50:00.000Z", "2026-12-15T11:50:00.000Z"}));
    }};

    @Test
    public void nextPrayerIsLaterTodayOrElseTomorrowsFirstAcrossMidnight() {
        DateTime evening = new DateTime(2026, 12, 14, 19, 0, SINGAPORE);
        assertEquals("Isyak", CallToPrayerUtils.getNextUpTodayPrayerSchedule(schedules, evening).get().getDisplayName());

        DateTime night = new DateTime(2026, 12, 14, 22, 0, SINGAPORE);
        assertFalse(CallToPrayerUtils.getNextUpTodayPrayerSchedule(schedules, night).isSuccessful());
        PrayerSchedule tomorrow = CallToPrayerUtils.getTomorrowFirstPrayerSchedule(schedules, night).get();
        assertEquals("Subuh", tomorrow.getDisplayName());
        DateTime time = CallToPrayerUtils.getTargetDatePrayerTime(night.plusDays(1), tomorrow.getLocalTimings(SINGAPORE)).get();
        assertEquals(new DateTime(2026, 12, 15, 5, 40, SINGAPORE).getMillis(), time.getMillis());
    }
}
