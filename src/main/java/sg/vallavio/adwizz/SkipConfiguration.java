/*
 * Holds a single skip wait time in seconds, compared and hashed by that value alone. The
 * no-argument constructor stores Integer.MIN_VALUE rather than 0, so a default instance never
 * equals one built with zero.
 */
package sg.vallavio.adwizz;

import java.io.Serializable;

public class SkipConfiguration implements Serializable {
    private int waitSeconds;

    public SkipConfiguration(){
        waitSeconds = Integer.MIN_VALUE;
    }

    public SkipConfiguration(int waitSeconds) {
        this.waitSeconds = waitSeconds;
    }

    public int getWaitSeconds() {
        return waitSeconds;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SkipConfiguration that = (SkipConfiguration) o;

        return waitSeconds == that.waitSeconds;

    }

    @Override
    public int hashCode() {
        return waitSeconds;
    }
}
