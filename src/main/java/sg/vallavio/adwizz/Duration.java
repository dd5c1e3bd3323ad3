/*
 * Holds one integer duration for each of two companion image sizes, 300x250 and 800x600, fixed at
 * construction; the no-argument constructor leaves both at zero. Instances compare by both values,
 * and validation accepts any values.
 */
package sg.vallavio.adwizz;

import java.io.Serializable;

import sg.vallavio.config.Validatable;

public class Duration implements Serializable, Validatable {
    private static final long serialVersionUID = 129591549783961156L;
    private int img_300x250;
    private int img_800x600;

    public Duration() {
    }

    public Duration(int img_300x250, int img_800x600) {
        this.img_300x250 = img_300x250;
        this.img_800x600 = img_800x600;
    }

    public int get300x250ImgDuration() {
        return img_300x250;
    }

    public int get800x600ImgDuration() {
        return img_800x600;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Duration duration = (Duration) o;

        if (img_300x250 != duration.img_300x250) return false;
        return img_800x600 == duration.img_800x600;

    }

    @Override
    public int hashCode() {
        // Folds the two values with multiplier 31, so for example durations 5 and 10 give 31*5+10
        // = 165.
        int result = img_300x250;
        result = 31 * result + img_800x600;
        return result;
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
