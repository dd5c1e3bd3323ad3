/*
 * Interface for a component that exposes the current ad's key-values, its callback listeners, a
 * skip source and its host Activity.
 */
package com.obleno.sdk.interactiveAds;

import android.app.Activity;

import com.obleno.sdk.Listener;
import com.obleno.sdk.ads.AdKeyValues;

public interface InteractiveAdsManager {

    AdKeyValues getCurrentAd();

    Listener getAdCallback();

    String getSkipSource();

    Listener getStreamInfo();

    Activity getActivity();

    public static enum NotificationType {
        NONE,
        VIBRATE,
        SOUND,
        SOUND_AND_VIBRATE,
    }

}
