/*
 * Ad request parameters carrying a request URL, with the mode preset to client side.
 */
package com.obleno.sdk.csapi;

import com.obleno.sdk.AdData;

public class ClientSideAdRequestParameters extends AdRequestParameters {
    public AdData.AdMode adSourceType = AdData.AdMode.CLIENT_SIDE;
    public String requestUrl;
}
