/*
 * Value object for one companion ad to show. It carries either raw AFR HTML or a metadata string,
 * plus the ad duration and the local time the object was created. The two public constructors each
 * fill one content field and leave the other "". isValid accepts the object when either one is
 * non-empty.
 */
package sg.vallavio.adwizz;

import org.joda.time.LocalDateTime;

import sg.vallavio.config.Validatable;

public class OblenoCompanionDisplay implements Validatable
{
    private String rawHtmlResponse;
    private int adsDuration;
    /**
     * Set to the current local date-time when the instance is built. It is not part of equals or
     * hashCode.
     */
    private LocalDateTime adsComingInTime = new LocalDateTime();
    private String oblenoMetadata;

    private OblenoCompanionDisplay(String rawHtmlResponse, int adsDuration, String oblenoMetadata)
    {
        this.rawHtmlResponse = rawHtmlResponse;
        this.adsDuration = adsDuration;
        this.oblenoMetadata = oblenoMetadata;
    }
    
    public OblenoCompanionDisplay(String rawHtmlResponse, int adsDuration)
    {
        // The HTML form leaves the metadata empty.
        this(rawHtmlResponse, adsDuration, "");
    }

    public OblenoCompanionDisplay(int adsDuration, String oblenoMetadata)
    {
        // The metadata form leaves the HTML empty.
        this("", adsDuration, oblenoMetadata);
    }

    public String getRawHtmlResponse()
    {
        return rawHtmlResponse;
    }

    public int getAdsDuration()
    {
        return adsDuration;
    }

    public String getOblenoMetadata()
    {
        return oblenoMetadata;
    }

    public LocalDateTime getAdsComingInTime()
    {
        return adsComingInTime;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OblenoCompanionDisplay that = (OblenoCompanionDisplay) o;

        // Equality ignores adsComingInTime, so two displays for the same ad built at different
        // moments are equal.
        if (adsDuration != that.adsDuration) return false;
        if (rawHtmlResponse != null ? !rawHtmlResponse.equals(that.rawHtmlResponse) : that.rawHtmlResponse != null)
            return false;
        return oblenoMetadata != null ? oblenoMetadata.equals(that.oblenoMetadata) : that.oblenoMetadata == null;

    }

    @Override
    public int hashCode()
    {
        int result = rawHtmlResponse != null ? rawHtmlResponse.hashCode() : 0;
        result = 31 * result + (oblenoMetadata != null ? oblenoMetadata.hashCode() : 0);
        result = 31 * result + adsDuration;
        return result;
    }

    @Override
    public boolean isValid()
    {
        // For example, new OblenoCompanionDisplay("", 15) is invalid because both content strings
        // are empty, while new OblenoCompanionDisplay(15, "id=7") is valid.
        return (this.rawHtmlResponse != null && !this.rawHtmlResponse.isEmpty()) || (this.oblenoMetadata != null && !this.oblenoMetadata.isEmpty());
    }
}
