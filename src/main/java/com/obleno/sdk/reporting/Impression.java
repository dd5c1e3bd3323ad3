package com.obleno.sdk.reporting;

import com.obleno.sdk.SdkSettings;
import com.google.gson.annotations.SerializedName;

import java.net.URL;
import java.util.Date;

/**
 * Pending impression request
 */
public class Impression {
    @SerializedName("added")
    private Date added;

    @SerializedName("url")
    private URL url;

    public URL getUrl() {
        return url;
    }

    /**
     * Returns true if this impression is too old to send
     */
    public boolean isExpired() {
        // An impression with no timestamp is stamped now, so it is not seen as expired until the
        // full expiry window has passed.
        if (added == null) {
            added = new Date();
        }

        long delta = System.currentTimeMillis() - added.getTime();
        // convert to hour
        delta = delta / 1000 / 60 / 60;
        return delta >= SdkSettings.getInstance().getImpressionExpiryHours();
    }
}
