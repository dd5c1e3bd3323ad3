/*
 * Wraps a last-modified time in epoch milliseconds, and only non-negative values count as valid.
 */
package sg.vallavio.config;

import java.io.Serializable;

public class LastModifiedEpochData implements Serializable, Validatable{
    private long last_modified_epoch_millis;

    public LastModifiedEpochData(long last_modified_epoch_millis) {
        this.last_modified_epoch_millis = last_modified_epoch_millis;
    }

    @Override
    public boolean isValid() {
        // Zero is valid, so the epoch start itself counts as a time.
        return last_modified_epoch_millis >= 0;
    }

    public long getLast_modified_epoch_millis() {
        return last_modified_epoch_millis;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LastModifiedEpochData that = (LastModifiedEpochData) o;

        return last_modified_epoch_millis == that.last_modified_epoch_millis;

    }

    @Override
    public int hashCode() {
        // Folds the upper 32 bits into the lower before truncating: 1L<<32 gives 0x100000001,
        // which casts to 1.
        return (int) (last_modified_epoch_millis ^ (last_modified_epoch_millis >>> 32));
    }
}
