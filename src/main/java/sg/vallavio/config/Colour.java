package sg.vallavio.config;

import java.io.Serializable;

/**
 * An RGB colour, each channel 0-255; the no-arg constructor gives black.
 */
public class Colour implements Serializable {
    private int r;
    private int g;
    private int b;

    public int getR() {
        return r;
    }

    public int getG() {
        return g;
    }

    public int getB() {
        return b;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Colour colour = (Colour) o;
        return r == colour.r && g == colour.g && b == colour.b;
    }

    @Override
    public int hashCode() {
        return (r << 16) | (g << 8) | b;
    }
}
