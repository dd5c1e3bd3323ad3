package com.obleno.sdk.csapi;

import com.obleno.sdk.csapi.result.AdRequestResult;

public interface CsApi {
    /**
     * Gets the parameters of one request together with the result object for it.
     */
    void onRequest(AdRequestParameters parameters, AdRequestResult result);
}
