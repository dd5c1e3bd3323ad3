/*
 * Builds the share link for a podcast track by adding URL-encoded trackUrl, trackTitle and
 * coverUrl query parameters to the web player endpoint given at construction.
 */
package sg.vallavio.laylio.common.utils;

import android.net.Uri;

import sg.vallavio.utils.StringUtils;

public class SharingUtils {

    /**
     * Checked in the constructor to be neither null nor empty.
     */
    private String podcastWebPlayerEnpoint;

    public SharingUtils(String podcastWebPlayerEndpoint) {
        if (podcastWebPlayerEndpoint == null || podcastWebPlayerEndpoint.isEmpty()) {
            throw new IllegalArgumentException("Cannot init with empty or null podcast web player endpoint");
        }

        this.podcastWebPlayerEnpoint = podcastWebPlayerEndpoint;
    }

    /**
     * For an endpoint with no query the result is endpoint?trackUrl=…, and for one already holding
     * ?a=1 it is endpoint?a=1&trackUrl=…, followed by &trackTitle=… and &coverUrl=… only when
     * those are non-empty. trackUrl must not be null.
     */
    public Uri preparePodcastSharingUrl(final Uri trackUrl, final String title, final String coverUrl) {
        StringBuilder sb = new StringBuilder();

        // Check if there are any query parameters provided, this is to prevent double "?".
        final String paramSeparator = "&";
        final String queryDelimiter = "?";
        final String equalsSymbol = "=";

        Uri podcastPlayerUri = Uri.parse(podcastWebPlayerEnpoint);
        // getQueryParameterNames() throws UnsupportedOperationException for an opaque URI, so the
        // endpoint must be hierarchical, such as an http or https URL.
        if (podcastPlayerUri.getQueryParameterNames().isEmpty()) {
            sb.append(podcastPlayerUri);
            sb.append(queryDelimiter);
        } else {
            sb.append(podcastPlayerUri);
            sb.append(paramSeparator);
        }

        // Append track URL
        final String trackUrlKey = "trackUrl";
        // The track URL, title and cover URL are URL-encoded.
        sb.append(trackUrlKey)
                .append(equalsSymbol)
                .append(StringUtils.URLEncode(trackUrl.toString()));

        // Append title if it exists
        if (title != null && !title.isEmpty()) {
            final String titleKey = "trackTitle";
            sb.append(paramSeparator)
                    .append(titleKey)
                    .append(equalsSymbol)
                    .append(StringUtils.URLEncode(title));
        }

        // Append cover image if it exists
        if (coverUrl != null && !coverUrl.isEmpty()) {
            final String coverKey = "coverUrl";
            sb.append(paramSeparator)
                    .append(coverKey)
                    .append(equalsSymbol)
                    .append(StringUtils.URLEncode(coverUrl));
        }

        return Uri.parse(sb.toString());
    }
}
