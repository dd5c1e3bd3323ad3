/*
 * Serializable description of one ad insertion: the raw metadata, a context string, the insertion
 * type, an ad id and the ad duration. OblenoAfrClient reads the insertion type to choose a zone
 * and appends the context to the AFR URL. isValid checks that the three string fields that
 * identify the ad are non-empty.
 */
package sg.vallavio.adwizz;

import java.io.Serializable;

import sg.vallavio.config.Validatable;

public class OblenoInfo2 implements Serializable, Validatable
{
    private static final long serialVersionUID = 7609487330956133472L;
    private String oblenoContext;
    /**
     * Exposed through getAdsDurationMillis.
     */
    private int adsDuration;
    private String insertionType;
    private String adId;
    private String rawOblenoMetadata;

    /**
     * The constructor takes duration last, in a different order from the fields.
     */
    public OblenoInfo2(String rawOblenoMetadata, String oblenoContext, String insertionType, String adId, int adsDuration)
    {
        this.rawOblenoMetadata = rawOblenoMetadata;
        this.oblenoContext = oblenoContext;
        this.adId = adId;
        this.adsDuration = adsDuration;
        this.insertionType = insertionType;
    }

    public String getRawOblenoMetadata()
    {
        return rawOblenoMetadata;
    }

    public String getOblenoContext()
    {
        return oblenoContext;
    }

    public int getAdsDurationMillis()
    {
        return this.adsDuration;
    }

    public String getAdId()
    {
        return adId;
    }

    public String getInsertionType()
    {
        return insertionType;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OblenoInfo2 that = (OblenoInfo2) o;

        // Equality covers all five fields, comparing null strings as equal to each other.
        if (adsDuration != that.adsDuration) return false;
        if (oblenoContext != null ? !oblenoContext.equals(that.oblenoContext) : that.oblenoContext != null) return false;
        if (insertionType != null ? !insertionType.equals(that.insertionType) : that.insertionType != null)
            return false;
        if (adId != null ? !adId.equals(that.adId) : that.adId != null) return false;
        return rawOblenoMetadata != null ? rawOblenoMetadata.equals(that.rawOblenoMetadata) : that.rawOblenoMetadata == null;

    }

    @Override
    public int hashCode()
    {
        int result = oblenoContext != null ? oblenoContext.hashCode() : 0;
        result = 31 * result + adsDuration;
        result = 31 * result + (insertionType != null ? insertionType.hashCode() : 0);
        result = 31 * result + (adId != null ? adId.hashCode() : 0);
        result = 31 * result + (rawOblenoMetadata != null ? rawOblenoMetadata.hashCode() : 0);
        return result;
    }

    @Override
    public boolean isValid()
    {
        // Requires non-empty raw metadata, context and ad id. insertionType and adsDuration are
        // not checked, so a valid instance can still have a null insertion type, which
        // constructAfrRequestUrl dereferences, or a zero duration.
        return this.rawOblenoMetadata != null && !this.rawOblenoMetadata.isEmpty() && this.oblenoContext != null && !this.oblenoContext.isEmpty()
                && this.adId != null && !this.adId.isEmpty();
    }
}
