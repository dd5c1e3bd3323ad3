/*
 * Holds a product's settings: the ids of enabled content, a string-to-string map of minimum
 * supported versions, a maximum count of enabled content, and AppConfig entries keyed by string.
 * Instances are compared by value, with the array compared by content and the maps by their
 * entries.
 */
package sg.vallavio.config.product;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ProductConfiguration implements Serializable {

    private String[] enabledContent;
    private Map<String, String> minSupportedVersion;
    private int maxEnabledContent;

    private Map<String, AppConfig> appConfig;

    /**
     * The array and maps are kept as passed, so the caller and this object share them.
     */
    public ProductConfiguration(String[] enabledContent, Map<String, String> minSupportedVersion,
                                int maxEnabledContent, Map<String, AppConfig> appConfig){
        this.enabledContent = enabledContent;
        this.minSupportedVersion = minSupportedVersion;
        this.maxEnabledContent = maxEnabledContent;
        this.appConfig = appConfig;
    }

    /**
     * The default constructor gives an empty array and empty mutable maps so that callers can
     * iterate them without null checks. maxEnabledContent keeps the int default of 0.
     */
    public ProductConfiguration() {
        this.enabledContent = new String[0];
        this.minSupportedVersion = new HashMap<>();
        this.appConfig = new HashMap<>();
    }

    public String[] getEnabledContent(){
        return this.enabledContent;
    }

    public Map<String, String> getMinSupportedVersion(){
        return this.minSupportedVersion;
    }

    public int getMaxEnabledContent(){
        return this.maxEnabledContent;
    }

    public Map<String, AppConfig> getAppConfig() {
        return this.appConfig;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProductConfiguration that = (ProductConfiguration) o;

        // The int field is compared first because it is the cheapest check before the array and
        // map comparisons.
        if (maxEnabledContent != that.maxEnabledContent) return false;
        if (!Arrays.equals(enabledContent, that.enabledContent)) return false;
        if (minSupportedVersion != null ? !minSupportedVersion.equals(that.minSupportedVersion) : that.minSupportedVersion != null)
            return false;
        return appConfig != null ? appConfig.equals(that.appConfig) : that.appConfig == null;
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode returns 0 for a null array, so unlike the maps this field needs no null
        // guard.
        int result = Arrays.hashCode(enabledContent);
        result = 31 * result + (minSupportedVersion != null ? minSupportedVersion.hashCode() : 0);
        result = 31 * result + maxEnabledContent;
        result = 31 * result + (appConfig != null ? appConfig.hashCode() : 0);
        return result;
    }
}
