package sg.vallavio.laylio;

import android.os.Handler;
import android.os.Looper;

import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * IMA's ads loader (3.22.0) on a device whose WebView can't run the ad: IMA runs each ad request
 * in JavaScript inside a WebView, and the host's WebView runs none, so the request fails and the
 * loader hands the load error, a moment later on the main thread, to the ad error listeners the
 * app registered with it (its own listener list, field d).
 */
@Implements(className = "com.google.ads.interactivemedia.v3.internal.ane")
public class ShadowImaAdsLoader {
    @RealObject
    private Object loader;

    @Implementation
    protected void requestAds(final AdsRequest request) {
        final AdError error = new AdError(AdError.AdErrorType.LOAD, AdError.AdErrorCode.FAILED_TO_REQUEST_ADS,
                "The WebView can't run the ad's JavaScript");
        final AdErrorEvent event = new AdErrorEvent() {
            @Override
            public AdError getError() {
                return error;
            }

            @Override
            public Object getUserRequestContext() {
                return request.getUserRequestContext();
            }
        };
        new Handler(Looper.getMainLooper()).post(() -> ReflectionHelpers.callInstanceMethod(
                ReflectionHelpers.getField(loader, "d"), "d", ClassParameter.from(AdErrorEvent.class, event)));
    }
}
