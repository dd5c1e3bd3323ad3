package com.obleno.sdk.companionView;

/**
 * Base class with empty defaults, so a subclass overrides only the callbacks it needs.
 */
public class CompanionViewListener {

    /*
     *  Called before the companion view loads an ad.
     */
    public void onCompanionViewWillLoadAd(OblenoCompanionView companionView) {}

    /*
     *  Called when the companion view has displayed an ad.
     */
    public void onCompanionViewDidDisplayAd(OblenoCompanionView companionView) {}

    /*
     * Called when the companion view could not display an ad.
     */
    public void onCompanionViewDidFailToDisplay(OblenoCompanionView companionView, String errorMessage, String errorInfo) {}

    /*
     * Called on a click-through; returning true overrides the default handling of the URL.
     */
    public boolean shouldOverrideCompanionClickThroughUrl(OblenoCompanionView companionView, String clickUrl) {
        // Returning false leaves the click-through URL to the default handling.
        return false;
    }

    /**
     * Called when the companion is out of context.
     */
    public void onCompanionViewOutOfContext(OblenoCompanionView companionView) {
    }
}
