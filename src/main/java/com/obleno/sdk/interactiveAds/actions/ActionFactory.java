/*
 * Maps an ActionElement's action type to the concrete BaseAction that carries it out, one class
 * per handled type. A null, UNKNOWN or unhandled type logs an error under the "InteractiveAds" tag
 * and yields null.
 */
package com.obleno.sdk.interactiveAds.actions;

import com.obleno.sdk.csapi.adinfo.vo.interactive.ActionElement;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.interactiveAds.actions2.BrowserAction;
import com.obleno.sdk.interactiveAds.actions2.CallAction;
import com.obleno.sdk.interactiveAds.actions2.ImageAction;
import com.obleno.sdk.interactiveAds.actions2.PassFileAction;
import com.obleno.sdk.interactiveAds.actions2.MapAction;
import com.obleno.sdk.interactiveAds.actions2.EmailAction;
import com.obleno.sdk.interactiveAds.actions2.SkipAction;

public class ActionFactory {

    /**
     * Callers must handle a null return. The element itself must be non-null because getAction is
     * called on it directly.
     */
    public static BaseAction createAction(ActionElement actionElement) {
        if (null != actionElement.getAction()) {
            switch (actionElement.getAction()) {
                case BROWSE:
                    return new BrowserAction(actionElement);
                case NAVIGATE:
                    return new MapAction(actionElement);
                case CALL:
                    return new CallAction(actionElement);
                case SEND_EMAIL:
                    return new EmailAction(actionElement);
                case DOWNLOAD_PASS_FILE:
                    return new PassFileAction(actionElement);
                case DOWNLOAD_IMAGE_FILE:
                    return new ImageAction(actionElement);
                case SKIP_AD:
                    return new SkipAction(actionElement);
                // UNKNOWN gets its own log message so it can be told apart from a type with no
                // case, though both return null.
                case UNKNOWN:
                    Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "Received unknown action! Do nothing...");
                    return null;
                // Reached for any action type that has no case above.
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
