/*
 * Extends AdResponseEntry with a list of companion ads.
 */
package com.obleno.sdk.csapi;

import java.util.ArrayList;

import com.obleno.sdk.csapi.adinfo.creative.CompanionAd;

public class AdInfoRequest extends AdResponseEntry {
    public ArrayList<CompanionAd> adInfos;
}
