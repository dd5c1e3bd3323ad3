package sg.vallavio.laylio;

import android.content.pm.PackageInfo;

import com.google.android.gms.common.GoogleSignatureVerifier;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's check that a package carries Google's signature (GooglePlayServicesUtilLight asks it
 * of Play services and the Play Store): on the host, the packages Host installs signed with its
 * Google key pass it.
 */
@Implements(GoogleSignatureVerifier.class)
public class ShadowGoogleSignatureVerifier {
    @Implementation
    protected static boolean zza(PackageInfo packageInfo, boolean publicKeysOnly) {
        return packageInfo != null && packageInfo.signatures != null && packageInfo.signatures.length > 0
                && Host.GOOGLE_KEY.equals(packageInfo.signatures[0]);
    }
}
