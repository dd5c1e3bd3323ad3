/*
 * Bundles an identified prayer with optional media and a map of named PrayerZone entries, and lets
 * callers look up a zone by key or find the key of a zone. The constructor rejects a null or empty
 * id or zone map through areParamsValid, and isValid reruns the same check on the stored fields.
 * Lookups return Success or Failure from the project's Result type instead of null.
 */
package sg.vallavio.config.calltoprayer;

import java.io.Serializable;
import java.util.Map;

import sg.vallavio.config.Identifiable;
import sg.vallavio.config.Validatable;
import sg.vallavio.utils.Failure;
import sg.vallavio.utils.Result;
import sg.vallavio.utils.Success;

/**
 * It should return the media of that prayer and also the schedule for that prayer
 */
public class PrayerInfo implements Serializable, Identifiable, Validatable {
    private String id;
    private PrayerMedia media;
    private Map<String, PrayerZone> zones;

    private static final long serialVersionUID = 1257957866255304541L;

    /**
     * Uses only its arguments and not the fields, which lets the constructor call it before any
     * field is assigned.
     */
    public boolean areParamsValid(String id, Map<String, PrayerZone> zoneMap){
        if(id == null || zoneMap == null){
            return false;
        }

        if(id.isEmpty() || zoneMap.isEmpty()){
            return false;
        }

        return true;
    }

    public PrayerInfo(String id, PrayerMedia media, Map<String, PrayerZone> zones) {
        if (areParamsValid(id, zones)) {
            this.id = id;
            this.media = media;
            // The map is stored as given, so later changes made through the caller's reference,
            // such as clearing it, show up here and can make isValid return false.
            this.zones = zones;
        } else {
            throw new IllegalArgumentException("Cannot init PrayerInfo with null/empty id or zones");
        }

    }

    @Override
    public String getId() {
        return id;
    }

    public PrayerMedia getMedia() {
        return media;
    }

    public Map<String, PrayerZone> getZones() {
        return zones;
    }

    public Result<PrayerZone> getZonesById(String key) {
        if (zones.containsKey(key)) {
            return new Success<>(zones.get(key));
        } else {
            return new Failure<>();
        }
    }

    /**
     * Scans entries in map iteration order and returns the first key whose zone equals the
     * argument, so equal zones under two keys yield whichever comes first.
     */
    public Result<String> getZoneKeyByZone(PrayerZone zone) {
        for (Map.Entry<String, PrayerZone> stringPrayerZoneEntry : zones.entrySet()) {
            if (stringPrayerZoneEntry.getValue().equals(zone)) {
                return new Success<>(stringPrayerZoneEntry.getKey());
            }
        }
        return new Failure<>();
    }

    @Override
    public boolean isValid() {

        return areParamsValid(this.id, this.zones);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PrayerInfo that = (PrayerInfo) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (media != null ? !media.equals(that.media) : that.media != null) return false;
        return zones != null ? zones.equals(that.zones) : that.zones == null;

    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (media != null ? media.hashCode() : 0);
        result = 31 * result + (zones != null ? zones.hashCode() : 0);
        return result;
    }
}
