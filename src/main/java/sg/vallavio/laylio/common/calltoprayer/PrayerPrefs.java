/*
 * Holds a user's chosen prayer zone id and their set of subscribed prayer keys, and compares by
 * value so streams can tell changed preferences from repeats.
 */
package sg.vallavio.laylio.common.calltoprayer;

import java.util.HashSet;
import java.util.Set;

public class PrayerPrefs {
    private String prayerZoneId;
    private Set<String> selectedPrayers;

    /**
     * The default has an empty zone id and an empty selection, which gives no prayers to schedule.
     */
    public PrayerPrefs() {
        this.prayerZoneId = "";
        this.selectedPrayers = new HashSet<>();
    }

    /**
     * Stores the given set itself, so later changes to that set alter equals and hashCode.
     */
    public PrayerPrefs(String prayerZoneId, Set<String> selectedPrayers) {
        this.prayerZoneId = prayerZoneId;
        this.selectedPrayers = selectedPrayers;
    }

    public String getPrayerZoneId() {
        return prayerZoneId;
    }

    public Set<String> getSelectedPrayers() {
        return selectedPrayers;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PrayerPrefs that = (PrayerPrefs) o;

        // Both fields are compared null-safely, and hashCode combines the same two fields, so
        // equal instances hash equally.
        if (prayerZoneId != null ? !prayerZoneId.equals(that.prayerZoneId) : that.prayerZoneId != null)
            return false;
        return selectedPrayers != null ? selectedPrayers.equals(that.selectedPrayers) : that.selectedPrayers == null;

    }

    @Override
    public int hashCode() {
        int result = prayerZoneId != null ? prayerZoneId.hashCode() : 0;
        result = 31 * result + (selectedPrayers != null ? selectedPrayers.hashCode() : 0);
        return result;
    }
}
