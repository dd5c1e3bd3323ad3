package com.obleno.sdk.csapi.callback;

import com.obleno.sdk.AdRequestException;
import com.obleno.sdk.csapi.AdResponseEntry;

/**
 * Gets the first ad of a request, or the reason there is none.
 */
public interface AdResponseCallback {
    void onAdReceived(AdResponseEntry ad);

    void onError(AdRequestException error);
}
