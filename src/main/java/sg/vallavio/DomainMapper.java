package sg.vallavio;

import android.net.Uri;

import java.util.Map;

/**
 * Rewrites URIs whose scheme and host match a mapped domain to the domain it is mapped to,
 * keeping the path, query and fragment.
 */
public class DomainMapper {
    private final Map<Uri, Uri> domainMap;

    public DomainMapper(Map<Uri, Uri> domainMap) {
        this.domainMap = domainMap;
    }

    public Uri map(Uri uri) {
        for (Map.Entry<Uri, Uri> entry : domainMap.entrySet()) {
            Uri from = entry.getKey();
            if (from.getScheme() != null && from.getScheme().equals(uri.getScheme())
                    && from.getEncodedAuthority() != null && from.getEncodedAuthority().equals(uri.getEncodedAuthority())) {
                return uri.buildUpon().scheme(entry.getValue().getScheme())
                        .encodedAuthority(entry.getValue().getEncodedAuthority()).build();
            }
        }
        return uri;
    }
}
