/*
 * Keeps process-wide static state that other classes read when building requests: a user agent
 * built from the SDK version, app extras, a visitor cookie and the GDPR consent, each with a
 * presence check and a query-parameter form.
 */
package com.obleno.sdk.core;

import com.obleno.sdk.OblenoSDKConfig;

/**
 * Holds the SDK user agent and the GDPR consent state.
 */
public class BaseCore {

    public static OblenoSDKConfig.GDPRConsent gdprConsent = null;

    protected static final String USER_AGENT;

    /** Extra query parameters the app configured, added to every decorated URL. */
    protected static String extras;
    protected static String visitorCookie;
    protected String userAgent = USER_AGENT;

    static {
        // Keeps only major.minor. The first dot is at index 1 and the next one, searched from
        // index 2, is at 3. substring(0, 3) gives 6.3, so USER_AGENT is AW_SDK/6.3/Android.
        String sdkVersion = "6.3.1";
        int dotIndex = sdkVersion.indexOf(".");
        sdkVersion = sdkVersion.substring(0, sdkVersion.indexOf(".", dotIndex + 1));
        USER_AGENT = "AW_SDK/" + sdkVersion + "/Android";
    }

    public static boolean hasCustomParams() {
        return extras != null && !extras.isEmpty();
    }

    public static String getCustomParams() {
        return extras;
    }

    public static boolean hasVisitorCookie() {
        return visitorCookie != null && !visitorCookie.isEmpty();
    }

    public static String getVisitorCookieParam() {
        return "aw_0_awz.visitorcookie=" + visitorCookie;
    }

    /**
     * Only GRANTED or DENIED count; null or any other value gives false, and getGdprConsentParam
     * then returns null.
     */
    public static boolean hasGdprConsent() {
        return (gdprConsent == OblenoSDKConfig.GDPRConsent.GRANTED ||
                gdprConsent == OblenoSDKConfig.GDPRConsent.DENIED);
    }

    public static String getGdprConsentParam() {
        if (gdprConsent == OblenoSDKConfig.GDPRConsent.GRANTED) {
            return "aw_0_req.gdpr=true";
        } else if (gdprConsent == OblenoSDKConfig.GDPRConsent.DENIED) {
            return "aw_0_req.gdpr=false";
        }
        return null;
    }

}
