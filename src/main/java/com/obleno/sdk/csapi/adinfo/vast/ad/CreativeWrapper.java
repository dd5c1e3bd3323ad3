/*
 * Adapts a VAST ad element by making a NonLinearAdCreative built from it, which allows wrapper
 * creatives, its base ad info.
 */
package com.obleno.sdk.csapi.adinfo.vast.ad;

import com.obleno.sdk.csapi.adinfo.CompositeAdInfo;

import org.w3c.dom.Element;

public class CreativeWrapper extends CompositeAdInfo {

    public CreativeWrapper(Element ad) {
        this.setBaseAdInfo(new NonLinearAdCreative(ad));
    }
}
