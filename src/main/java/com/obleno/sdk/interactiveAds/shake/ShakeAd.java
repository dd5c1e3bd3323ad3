/*
 * Abstract shake-ad base that passes the context and event to BaseInteractiveElement and overrides
 * only getDefaultDelay, returning 10 * 1000 = 10,000.
 */
package com.obleno.sdk.interactiveAds.shake;

import android.content.Context;

import com.obleno.sdk.csapi.adinfo.vo.interactive.InteractiveEvent;
import com.obleno.sdk.interactiveAds.elements.BaseInteractiveElement;

public abstract class ShakeAd extends BaseInteractiveElement {
    public ShakeAd(Context context, InteractiveEvent ad) {
        super(context, ad);
    }

    @Override
    protected int getDefaultDelay() {
        return 10 * 1000;
    }
}
