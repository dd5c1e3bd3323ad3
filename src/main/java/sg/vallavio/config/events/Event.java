package sg.vallavio.config.events;

import java.net.URL;
import java.util.List;

import org.joda.time.LocalDateTime;

import sg.vallavio.config.Identifiable;
import sg.vallavio.config.Image;
import sg.vallavio.config.Validatable;

/**
 * An event of a product or station, with its times (UTC) and optional place.
 */
public class Event implements Identifiable, Validatable {
    private String id;
    private String title;
    private String description;
    private URL image;
    private List<Image> images;
    private URL link;
    private LocalDateTime start;
    private LocalDateTime end;
    private Location location;

    @Override
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public URL getImage() {
        return image;
    }

    public List<Image> getImages() {
        return images;
    }

    public URL getLink() {
        return link;
    }

    public String getLinkString() {
        return link == null ? null : link.toString();
    }

    public LocalDateTime getStart() {
        return start;
    }

    public LocalDateTime getEnd() {
        return end;
    }

    public Location getLocation() {
        return location;
    }

    @Override
    public boolean isValid() {
        return id != null && !id.isEmpty() && title != null && images != null;
    }

    /**
     * Where an event takes place.
     */
    public static class Location {
        private double latitude;
        private double longitude;
        private String description;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public String getDescription() {
            return description;
        }
    }
}
