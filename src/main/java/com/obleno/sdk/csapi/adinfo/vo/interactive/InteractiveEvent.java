/*
 * Pairs an optional trigger method with an optional action, both parsed from one JSON event
 * object; either stays null when its key is absent or fails to parse.
 */
package com.obleno.sdk.csapi.adinfo.vo.interactive;

import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import org.json.JSONObject;

public class InteractiveEvent {
    private MethodElement method;
    private ActionElement actionType;

    public static int count = 0;

    public InteractiveEvent(JSONObject obj)  {
        try {
            // Both parses share one try block, so if reading "method" throws, "actionType" is
            // never read.
            if(obj.has("method")) {
                this.method = new MethodElement(obj.getJSONObject("method"));
            }
            if(obj.has("actionType")){
                this.actionType = new ActionElement(obj.getJSONObject("actionType"));
            }
        } catch (Exception e) {
            Logger.log(LoggingBehavior.ERRORS, "InteractiveAds",e.getClass().getSimpleName()+": "+e.getMessage());
        }
    }

    public MethodElement getMethod() {
        return method;
    }

    public ActionElement getActionType() {
        return actionType;
    }
}
