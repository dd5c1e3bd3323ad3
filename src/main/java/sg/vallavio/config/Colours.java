/*
 * Pairs a primary and a secondary Colour as one serializable value whose equality and hash depend
 * on both members, in that order.
 */
package sg.vallavio.config;

import java.io.Serializable;

public class Colours implements Serializable{
    private Colour primary;
    private Colour secondary;

    /**
     * The no-argument form fills both slots with default Colour instances, so the getters never
     * return null for objects built this way.
     */
    public Colours() {
        primary = new Colour();
        secondary = new Colour();
    }

    public Colours(Colour primary, Colour secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    public Colour getPrimary() {
        return primary;
    }

    public Colour getSecondary() {
        return secondary;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Colours colours = (Colours) o;

        if (!primary.equals(colours.primary)) return false;
        return secondary.equals(colours.secondary);

    }

    @Override
    public int hashCode() {
        int result = primary.hashCode();
        result = 31 * result + secondary.hashCode();
        return result;
    }
}
