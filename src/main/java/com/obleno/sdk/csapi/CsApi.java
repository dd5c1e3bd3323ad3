package com.obleno.sdk.csapi;

import com.obleno.sdk.csapi.callback.AdRequestCallback;
import com.obleno.sdk.csapi.callback.ResponseCallback;

public interface CsApi {
    /**
     * Gets the parameters of one request together with the callback for its result.
     */
    void requestAdsWithCallback(AdRequestParameters parameters, AdRequestCallback callback);

    /**
     * Loads the ads behind a direct selection URL.
     */
    void request(AdRequest request, ResponseCallback callback);
}
