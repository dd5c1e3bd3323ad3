package com.obleno.sdk.interactiveAds;

public interface InteractiveAdsManager {

    /**
     * Ways a user can be notified; NONE means no notification.
     */
    public static enum NotificationType {
        NONE,
        VIBRATE,
        SOUND,
        SOUND_AND_VIBRATE,
    }

}
