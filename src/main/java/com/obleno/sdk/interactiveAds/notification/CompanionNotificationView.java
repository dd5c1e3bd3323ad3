/*
 * A companion view that does not load its ad on its own. The base class's loadCurrentAd() hook is
 * overridden as a no-op, so loading happens only when the owner calls showAd() or passes media
 * through loadMedia(), loadUrl() or loadResource(). The other overrides pass straight through to
 * the base view. Every constructor ends in the three-argument form, which sets the inherited
 * companionView flag.
 */
package com.obleno.sdk.interactiveAds.notification;

import android.content.Context;
import android.util.AttributeSet;

import com.obleno.sdk.companionView.OblenoCompanionView;
import com.obleno.sdk.csapi.adinfo.creative.CompanionAd.ResourceType;
import com.obleno.sdk.ads.AdKeyValues;

public class CompanionNotificationView extends OblenoCompanionView {


    public CompanionNotificationView(Context context) {
        this(context, null);
    }

    public CompanionNotificationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompanionNotificationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Set after super() returns, so the flag is not yet true while the base constructor runs.
        this.companionView = true;
    }

    public void showAd() {
        super.loadCurrentAd();
    }

    // Left empty; the base implementation runs only through showAd()
    @Override
    protected void loadCurrentAd() {

    }

    @Override
    public void loadUrl(String url, String type) {
        super.loadUrl(url, type);
    }

    @Override
    public void loadResource(String resourcePath) {
        super.loadResource(resourcePath);
    }

    @Override
    public void loadMedia(String resourcePath, ResourceType resourceType, String encoding) {
        super.loadMedia(resourcePath, resourceType, encoding);
    }

    @Override
    public void displayAd(AdKeyValues keyValues, String slotID) {
        super.displayAd(keyValues, slotID);
    }

    @Override
    public void onAdShown() {
        super.onAdShown();
    }
}
