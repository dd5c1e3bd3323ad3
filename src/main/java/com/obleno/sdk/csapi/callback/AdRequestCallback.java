package com.obleno.sdk.csapi.callback;

import com.obleno.sdk.AdRequestException;
import com.obleno.sdk.csapi.AdResponseEntry;

import java.util.ArrayList;

/**
 * Gets the ads of a request, or the reason there are none.
 */
public interface AdRequestCallback {
    void onAdsReceived(ArrayList<AdResponseEntry> ads);

    void onError(AdRequestException error);
}
