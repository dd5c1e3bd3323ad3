/*
 * Receives an action's named events and its completion from BaseAction subclasses.
 */
package com.obleno.sdk.interactiveAds.actions;

import com.obleno.sdk.csapi.adinfo.vo.interactive.ActionElement;

public interface ActionListener {
    void onActionComplete(BaseAction action);

    void onActionEvent(String event, ActionElement actionElement);
}
