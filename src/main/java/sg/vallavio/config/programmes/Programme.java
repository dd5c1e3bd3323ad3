/*
 * Models a broadcast programme with an id, a name, weekly showtimes in UTC, descriptive texts, a
 * logo map and an image list. It also serves as a content object: getTitle returns the name and
 * getImage returns null. The list getters return a fresh empty list in place of a null field.
 * isValid requires every field except showtimes to be non-null and requires each stored showtime
 * to be non-null and valid itself.
 */
package sg.vallavio.config.programmes;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sg.vallavio.RadioactiveContentObject;
import sg.vallavio.config.Image;
import sg.vallavio.config.Validatable;

public class Programme implements RadioactiveContentObject, Validatable {
    private String id;
    private String name;

    /*
     * Times expressed in UTC.
     */
    private List<Showtime> showtimes;
    private String description;
    private String subtitle;
    private String extraInfo;

    private Map<String, URL> logos;

    private List<Image> images;

    /**
     * Leaves every field null, so an instance built this way fails isValid until its fields are
     * filled.
     */
    public Programme() {
    }

    public Programme(String id, String name, List<Showtime> showtimes, String description,
                     String subtitle, String extraInfo, Map<String, URL> logos, List<Image> images) {
        this.id = id;
        this.name = name;
        this.showtimes = showtimes;
        this.description = description;
        this.subtitle = subtitle;
        this.extraInfo = extraInfo;
        this.logos = logos;
        this.images = images;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * When the field is null, a new list is returned each time, so adding to it does not change
     * the programme. Otherwise the stored list itself is returned.
     */
    public List<Showtime> getShowtimes() {
        if (showtimes == null) {
            return new ArrayList<>();
        } else {
            return showtimes;
        }
    }

    public String getDescription() {
        return description;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public Map<String, URL> getLogos() {
        return logos;
    }

    @Override
    public List<Image> getImages() {
        if (images == null) {
            return new ArrayList<>();
        } else {
            return images;
        }
    }

    @Override
    public boolean isValid() {
        // Showtimes may be null because areShowtimesValid reads them through getShowtimes, which
        // turns null into an empty list. Every other field must be non-null, and id must also be
        // non-empty.
        return !(id == null || id.isEmpty())
                && name != null
                && images != null
                && areShowtimesValid()
                && description != null
                && subtitle != null
                && images != null
                && extraInfo != null
                && logos != null;
    }

    /**
     * Stops at the first bad entry. For a list holding a valid showtime and then a null, the
     * second entry returns false.
     */
    private boolean areShowtimesValid() {
        for(Showtime showtime : getShowtimes()) {
            if(showtime == null || !showtime.isValid()) {
                return false;
            }
        }

        return true;
    }

    @Override
    public URL getImage() {
        return null;
    }

    @Override
    public String getTitle() {
        return getName();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Programme programme = (Programme) o;

        if (id != null ? !id.equals(programme.id) : programme.id != null) return false;
        if (name != null ? !name.equals(programme.name) : programme.name != null) return false;
        // Raw fields are compared, so a programme with null showtimes is not equal to one with an
        // empty list, even though both getters return equal empty lists.
        if (showtimes != null ? !showtimes.equals(programme.showtimes) : programme.showtimes != null)
            return false;
        if (description != null ? !description.equals(programme.description) : programme.description != null)
            return false;
        if (subtitle != null ? !subtitle.equals(programme.subtitle) : programme.subtitle != null)
            return false;
        if (extraInfo != null ? !extraInfo.equals(programme.extraInfo) : programme.extraInfo != null)
            return false;
        if (logos != null ? !logos.equals(programme.logos) : programme.logos != null) return false;
        return !(images != null ? !images.equals(programme.images) : programme.images != null);
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (showtimes != null ? showtimes.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (subtitle != null ? subtitle.hashCode() : 0);
        result = 31 * result + (extraInfo != null ? extraInfo.hashCode() : 0);
        result = 31 * result + (logos != null ? logos.hashCode() : 0);
        result = 31 * result + (images != null ? images.hashCode() : 0);
        return result;
    }
}
