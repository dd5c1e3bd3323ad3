/*
 * Serializable pair of ad zones and request params, read by OblenoAfrClient to pick zone ids and
 * the ad hoc tag string when building AFR URLs. Params are required; zones may be null.
 */
package sg.vallavio.adwizz;

import java.io.Serializable;

import sg.vallavio.common.data.OblenoZones;

public class OblenoConfiguration implements Serializable
{
    /**
     * A fixed serialVersionUID lets serialized instances stay readable after class changes that
     * keep this value.
     */
    private static final long serialVersionUID = -1897973608369675708L;
    private OblenoZones zones;
    private OblenoParams params;

    /**
     * Obleno Configuration
     *
     * @param zones  can be null
     * @param params cannot be null
     */
    public OblenoConfiguration(OblenoZones zones, OblenoParams params)
    {
        // Only params is checked. OblenoAfrClient calls getZones() without a null check, so a
        // configuration with null zones fails there with NullPointerException.
        if (params == null)
        {
            throw new IllegalArgumentException("params cannot be null");
        }
        this.zones = zones;
        this.params = params;
    }

    public OblenoZones getZones()
    {
        return zones;
    }

    public OblenoParams getParams()
    {
        return params;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OblenoConfiguration that = (OblenoConfiguration) o;

        if (zones != null ? !zones.equals(that.zones) : that.zones != null) return false;
        // After construction params is never null; the null branch only matters for instances not
        // made by the constructor.
        return params != null ? params.equals(that.params) : that.params == null;

    }

    @Override
    public int hashCode()
    {
        int result = zones != null ? zones.hashCode() : 0;
        result = 31 * result + (params != null ? params.hashCode() : 0);
        return result;
    }
}
