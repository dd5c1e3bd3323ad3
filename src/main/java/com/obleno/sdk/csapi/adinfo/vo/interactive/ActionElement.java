/*
 * Interactive element whose JSON "id" is mapped to an ActionType; its single notification is
 * stored under "finished".
 */
package com.obleno.sdk.csapi.adinfo.vo.interactive;

import com.obleno.sdk.csapi.adinfo.vo.interactive.action.ActionType;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import org.json.JSONObject;

public class ActionElement extends InteractiveElement {

    private ActionType action;

    public ActionElement(JSONObject obj)  {
        super(obj);
        try {
            // A missing id is logged and leaves action null; an empty id also gives null, and an
            // unrecognised one gives UNKNOWN.
            this.action =  ActionType.fromName(obj.getString("id"));
        } catch (Exception e) {
            Logger.log(LoggingBehavior.ERRORS, "InteractiveAds",e.getClass().getSimpleName()+": "+e.getMessage());
        }
    }

    public ActionType getAction() {
        return action;
    }

    @Override
    protected String getEventName() {
        return "finished";
    }
}
