/*
 * Adapts a VAST ad element by making a NonLinearAdInfo built from it its single base ad.
 */
package com.obleno.sdk.csapi.adinfo.vast.ad;

import com.obleno.sdk.csapi.adinfo.SingleAdInfo;

import org.w3c.dom.Element;

public class WrapperAd extends SingleAdInfo {
    public WrapperAd(Element ad) {
        baseAd = new NonLinearAdInfo(ad);
    }
}
