package com.obleno.sdk.csapi.callback;

import com.obleno.sdk.ServerError;
import com.obleno.sdk.csapi.AdResponseEntry;

import java.util.ArrayList;

/**
 * Gets the ads of a direct selection request, or the server's error.
 */
public interface ResponseCallback {
    void onSuccess(ArrayList<AdResponseEntry> entries);

    void onError(ServerError error);
}
