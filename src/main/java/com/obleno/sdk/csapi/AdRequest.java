package com.obleno.sdk.csapi;

import com.obleno.sdk.AdData;

/**
 * A request for the ad behind a direct selection URL, loaded as the given ad mode.
 */
public class AdRequest {
    public String directSelectionUrl;
    public AdData.AdMode adMode;
}
