/*
 * Describes a prayer zone by display name, optional description and an insertion-ordered map of
 * named PrayerSchedule entries. It offers a Result-returning lookup of a schedule by name and
 * null-safe equality over all three fields.
 */
package sg.vallavio.config.calltoprayer;

import java.io.Serializable;
import java.util.LinkedHashMap;

import sg.vallavio.utils.Failure;
import sg.vallavio.utils.Result;
import sg.vallavio.utils.Success;

public class PrayerZone implements Serializable {
    private String displayName;
    private String description;
    /**
     * A LinkedHashMap keeps schedules in the order they were inserted, and getSchedule exposes
     * that order to callers iterating it.
     */
    private LinkedHashMap<String, PrayerSchedule> schedule;

    private static final long serialVersionUID = 3685399159506944541L;

    /**
     * Description may be null.
     * Throws if both display name and schedule are null.
     */
    public PrayerZone(String displayName, String description, LinkedHashMap<String, PrayerSchedule> schedule) {
        // Only one of the two needs to be non-null, so (name, null, null) and (null, null,
        // emptyMap) both pass, and the map is stored by reference, not copied.
        if(displayName != null || schedule != null){
            this.displayName = displayName;
            this.description = description;
            this.schedule = schedule;
        }
        else{
            throw new IllegalArgumentException("Display Name and PrayerSchedule cannot be null");
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public LinkedHashMap<String, PrayerSchedule> getSchedule() {
        return schedule;
    }

    public Result<PrayerSchedule> getScheduleByName(String scheduleName) {
        // Uses containsKey rather than a null check on get, so a key mapped to a null schedule
        // still returns Success holding null.
        if (schedule.containsKey(scheduleName)) {
            return new Success<>(schedule.get(scheduleName));
        } else {
            return new Failure<>();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PrayerZone that = (PrayerZone) o;

        if (displayName != null ? !displayName.equals(that.displayName) : that.displayName != null) return false;
        if (description != null ? !description.equals(that.description) : that.description != null) return false;
        return schedule != null ? schedule.equals(that.schedule) : that.schedule == null;

    }

    @Override
    public int hashCode() {
        int result = displayName != null ? displayName.hashCode() : 0;
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (schedule != null ? schedule.hashCode() : 0);
        return result;
    }
}
