package sg.vallavio.config.stations;

import java.io.Serializable;
import java.util.Arrays;

import sg.vallavio.common.data.StreamFormat;
import sg.vallavio.config.Colours;
import sg.vallavio.config.Contact;
import sg.vallavio.config.Identifiable;
import sg.vallavio.config.Image;
import sg.vallavio.config.Validatable;

/**
 * A live radio station with its stream. It crosses the service's AIDL Java-serialised.
 */
public class Station implements Serializable, Identifiable, Validatable {
    private String id;
    private String name;
    private String description;
    private Colours colours;
    private Image[] logos;
    private Contact contact;
    private String[] languages;
    private Stream stream;

    @Override
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Colours getColours() {
        return colours;
    }

    public Image[] getLogos() {
        return logos;
    }

    public Contact getContact() {
        return contact;
    }

    public String[] getLanguages() {
        return languages;
    }

    public Stream getStream() {
        return stream;
    }

    /**
     * The screens read a station's name, colours, logos and contact as given, and the player its
     * stream URI.
     */
    @Override
    public boolean isValid() {
        return id != null && !id.isEmpty() && name != null && colours != null && logos != null
                && contact != null && stream != null && stream.uri != null && !stream.uri.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Station s = (Station) o;
        return eq(id, s.id) && eq(name, s.name) && eq(description, s.description)
                && eq(colours, s.colours) && Arrays.equals(logos, s.logos) && eq(contact, s.contact)
                && Arrays.equals(languages, s.languages) && eq(stream, s.stream);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{id, name, description, colours, Arrays.hashCode(logos), contact,
                Arrays.hashCode(languages), stream});
    }

    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Where and in which format the station streams.
     */
    public static class Stream implements Serializable {
        private String uri;
        private StreamFormat format;

        public String getUriString() {
            return uri;
        }

        public StreamFormat getFormat() {
            return format;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Stream && eq(uri, ((Stream) o).uri) && format == ((Stream) o).format;
        }

        @Override
        public int hashCode() {
            return uri != null ? uri.hashCode() : 0;
        }
    }
}
