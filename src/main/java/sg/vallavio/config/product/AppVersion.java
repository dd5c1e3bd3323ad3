/*
 * Holds a minimum and a latest version string and compares instances by value, so that pairs with
 * equal strings also match as keys in hash-based collections.
 */
package sg.vallavio.config.product;

public class AppVersion {
    private String minVersion;
    private String latestVersion;

    public AppVersion(String minVersion, String latestVersion) {
        // Both strings are checked before anything is assigned, so a constructed instance returns
        // non-null values from both getters.
        if (minVersion == null || latestVersion == null)
            throw new NullPointerException("minVersion, latestVersion, primaryColorCode, secondaryColorCode cannot be null");

        this.minVersion = minVersion;
        this.latestVersion = latestVersion;
    }

    public String getMinVersion() {
        return minVersion;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The instanceof test accepts subclasses, while the other classes here compare exact
        // classes with getClass.
        if (!(o instanceof AppVersion)) return false;

        AppVersion that = (AppVersion) o;

        if (latestVersion != null ? !latestVersion.equals(that.latestVersion) : that.latestVersion != null)
            return false;
        if (minVersion != null ? !minVersion.equals(that.minVersion) : that.minVersion != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Each version's string hash is combined with a multiplier of 31: hashes a and b give 31a
        // + b.
        int result = minVersion != null ? minVersion.hashCode() : 0;
        result = 31 * result + (latestVersion != null ? latestVersion.hashCode() : 0);

        return result;
    }
}
