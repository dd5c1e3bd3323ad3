package com.obleno.sdk.interactiveAds.actions;

import com.obleno.sdk.csapi.adinfo.vo.interactive.ActionElement;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.interactiveAds.actions.BrowseAction;
import com.obleno.sdk.interactiveAds.actions.CallAction;
import com.obleno.sdk.interactiveAds.actions.DownloadImageAction;
import com.obleno.sdk.interactiveAds.actions.DownloadPassAction;
import com.obleno.sdk.interactiveAds.actions.NavigateAction;
import com.obleno.sdk.interactiveAds.actions.SendEmailAction;
import com.obleno.sdk.interactiveAds.actions.SkipAdAction;

/**
 * Maps an action element to its concrete action. Null means nothing to run.
 */
public class ActionFactory {

    /**
     * Returns null for a null, UNKNOWN or unmapped action type after logging an error, so callers
     * must check the result before calling execute.
     */
    public static BaseAction createAction(ActionElement actionElement) {
        if (null != actionElement.getAction()) {
            switch (actionElement.getAction()) {
                case BROWSE:
                    return new BrowseAction(actionElement);
                case NAVIGATE:
                    return new NavigateAction(actionElement);
                case CALL:
                    return new CallAction(actionElement);
                case SEND_EMAIL:
                    return new SendEmailAction(actionElement);
                case DOWNLOAD_PASS_FILE:
                    return new DownloadPassAction(actionElement);
                case DOWNLOAD_IMAGE_FILE:
                    return new DownloadImageAction(actionElement);
                case SKIP_AD:
                    return new SkipAdAction(actionElement);
                // UNKNOWN is the value for unrecognised types, and it is logged apart from an
                // unmapped case.
                case UNKNOWN:
                    Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "Received unknown action! Do nothing...");
                    return null;
                default:
                    Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "Interactive Action not defined");
                    return null;
            }
        } else {
            Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "Received NULL action!");
            return null;
        }
    }
}
