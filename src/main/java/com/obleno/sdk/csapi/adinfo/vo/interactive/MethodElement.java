/*
 * Interactive element whose JSON "id" is mapped to a MethodType by a case-insensitive lookup; its
 * single notification is stored under "detected".
 */
package com.obleno.sdk.csapi.adinfo.vo.interactive;

import com.obleno.sdk.csapi.adinfo.vo.interactive.action.MethodType;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import org.json.JSONObject;

public class MethodElement extends InteractiveElement {

    private MethodType methodType;

    /**
     * Package-private, so only classes in this package, such as InteractiveEvent, create
     * instances.
     */
    MethodElement(JSONObject obj)  {
        super(obj);
        try {
            // A missing id is logged; an empty or unmatched id leaves methodType null.
            this.methodType =  MethodType.fromName(obj.getString("id"));
        } catch (Exception e) {
            Logger.log(LoggingBehavior.ERRORS, "InteractiveAds",e.getClass().getSimpleName()+": "+e.getMessage());
        }
    }

    public MethodType getMethodType() {
        return methodType;
    }

    @Override
    protected String getEventName() {
        return "detected";
    }
}
