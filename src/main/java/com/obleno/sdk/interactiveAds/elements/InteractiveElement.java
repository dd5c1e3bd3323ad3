package com.obleno.sdk.interactiveAds.elements;

import com.obleno.sdk.csapi.adinfo.vo.interactive.ActionElement;
import com.obleno.sdk.csapi.adinfo.vo.interactive.InteractiveEvent;

/**
 * Lifecycle of one interactive ad element: stop, finish and reset, plus listener wiring.
 */
public interface InteractiveElement {
    void stop();

    void finish();

    void reset();

    InteractiveEvent getAd();

    void setListener(final ElementListener listener);

    ActionElement getActionType();
}
