/*
 * Keeps a single AdInfoDetails reference, supplied through the constructor and stored privately.
 */
package com.obleno.sdk.csapi.adinfo.details;

import com.obleno.sdk.csapi.adinfo.details.model.AdInfoDetails;

public class AdInfoHolder {
    private AdInfoDetails details;

    public AdInfoHolder(AdInfoDetails details) {
        this.details = details;
    }
}
