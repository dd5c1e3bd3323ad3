package com.obleno.sdk.csapi.adinfo;

/**
 * Told when an ad response was loaded and parsed, or why it could not be.
 */
public interface AdInfoListener {
    void onRequestComplete();

    void onError(String error);
}
