/*
 * One timed metadata entry: a start position and a raw metadata string, from which
 * getAdsDurationMillis pulls the ad duration. AODMetadata uses start plus that duration to form
 * the item's time window.
 */
package sg.vallavio.adwizz;

import java.io.Serializable;

/*
 * One entry of the "metadata-list" array in the metadata response:
 * a start offset and a space-separated "key=value" metadata string.
 */

public class AODMetadataItem implements Serializable
{
    private long start; 
    private String metadata; 

    public AODMetadataItem(long start, String metadata)
    {
        this.start = start;
        this.metadata = metadata;
    }

    public long getStart()
    {
        return start;
    }

    public String getMetadata()
    {
        return metadata;
    }
    
    // Reads the value of the "durationMilliseconds=" token, 0 if absent
    public long getAdsDurationMillis()
    {
        long ads_duration_millis = 0;
        // An empty string has no tokens to scan, so the duration stays 0.
        if(!this.metadata.isEmpty())
        {
            String []metadataParts = this.metadata.split(" ");
            for(String metadata:metadataParts)
            {
                // Any token that starts with this prefix matches. Its value is the text after the
                // first '=', so "title=x durationMilliseconds=15000" gives 15000. A non-numeric
                // value makes Long.parseLong throw NumberFormatException.
                if(metadata.startsWith("durationMilliseconds"))
                {
                    ads_duration_millis = Long.parseLong(metadata.substring(metadata.indexOf("=")+1));
                    // Only the first matching token is used.
                    break;
                }
            }
        }
        return ads_duration_millis;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AODMetadataItem that = (AODMetadataItem) o;

        if (start != that.start) return false;
        return metadata != null ? metadata.equals(that.metadata) : that.metadata == null;

    }

    @Override
    public int hashCode()
    {
        // Folds the 64-bit start into 32 bits by XOR-ing its high and low halves, the same value
        // Long.hashCode gives.
        int result = (int) (start ^ (start >>> 32));
        result = 31 * result + (metadata != null ? metadata.hashCode() : 0);
        return result;
    }

}
