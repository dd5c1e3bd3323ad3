package com.obleno.sdk.csapi;

import com.obleno.sdk.AdData;

/**
 * An ad request whose URL is already known, such as a direct selection URL; it is loaded as is.
 */
public class PreloadedAdRequestParameters extends AdRequestParameters {
    public String adRequestUrl;
    public AdData.AdMode adMode = AdData.AdMode.CLIENT_SIDE;
}
