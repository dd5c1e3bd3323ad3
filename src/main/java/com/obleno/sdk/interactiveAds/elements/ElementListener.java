/*
 * Callbacks an interactive element uses to report to its owner: finishing, ad events, errors,
 * string messages, method-linked actions and closing.
 */
package com.obleno.sdk.interactiveAds.elements;

import com.obleno.sdk.OblenoAdEvent;
import com.obleno.sdk.csapi.adinfo.vo.interactive.MethodElement;

public interface ElementListener {
    void onElementFinished(final InteractiveElement element);

    void onElementEvent(final InteractiveElement element, final OblenoAdEvent.AdEventType event);

    void onElementError(final InteractiveElement element, final Error error);

    /**
     * DialogElement's dialog listener reads this message as a decimal button index.
     */
    void onElementMessage(final InteractiveElement element, final String message);

    void onElementAction(final InteractiveElement element, final String event, MethodElement method);

    void onElementClosed(final InteractiveElement element);
}
