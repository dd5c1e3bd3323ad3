/*
 * Holds the parsed metadata items for one audio-on-demand stream and maps a playback position to
 * the ad item whose time window covers it.
 */
package sg.vallavio.adwizz;

import java.io.Serializable;
import java.util.List;

public class AODMetadata implements Serializable
{
    private List<AODMetadataItem> items;

    public AODMetadata(List<AODMetadataItem> items)
    {
        this.items = items;
    }

    /**
     * Scans items in list order and returns the first whose window start to start plus
     * durationMilliseconds contains the position, with both ends included. For example, start 1000
     * with durationMilliseconds=5000 matches 1000 through 6000. When nothing matches, it returns a
     * new item with start 0 and empty metadata, whose duration reads as 0.
     */
    public AODMetadataItem getMetadataForPosition(long position)
    
    {
        for(AODMetadataItem pair : items)
        {
            long end = pair.getStart() + pair.getAdsDurationMillis();
            if(position >= pair.getStart() && position <= end)
            {
                return pair;
            }
        }
        return new AODMetadataItem(0, "");
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AODMetadata that = (AODMetadata) o;

        // List equality compares the items element by element, in order.
        return items != null ? items.equals(that.items) : that.items == null;

    }

    @Override
    public int hashCode()
    {
        return items != null ? items.hashCode() : 0;
    }

}
