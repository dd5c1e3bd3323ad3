/*
 * Serializable holder for a prayer's media location as an Android Uri, which must be non-null at
 * construction.
 */
package sg.vallavio.config.calltoprayer;

import android.net.Uri;

import java.io.Serializable;

public class PrayerMedia implements Serializable {
    private Uri url;


    private static final long serialVersionUID = 3889345183798016432L;

    public PrayerMedia(Uri url) {
        if(url!=null) {
            this.url = url;
        }else{
            throw new IllegalArgumentException("Cannot init PrayerMedia with null");
        }
    }

    public Uri getUrl() {
        return url;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PrayerMedia that = (PrayerMedia) o;

        // Two instances are equal when their Uri values are equal, and hashCode uses the same
        // field, so equal instances hash alike.
        return url != null ? url.equals(that.url) : that.url == null;

    }

    @Override
    public int hashCode() {
        return url != null ? url.hashCode() : 0;
    }

}
