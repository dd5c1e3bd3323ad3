/*
 * Trigger methods of an interactive ad with their JSON names; unlike ActionType, lookup returns
 * null for any unmatched name.
 */
package com.obleno.sdk.csapi.adinfo.vo.interactive.action;

public enum MethodType {
    SHAKE("shake"),
    TAP("tap"),
    SPEECH("speech"),
    /**
     * Matched by "in-app-notification", not by the constant's own name.
     */
    DIALOG("in-app-notification");

    String value;

    MethodType(String value) {
        this.value = value;
    }

    public static MethodType fromName(String name) {
        if(name == null || name.isEmpty()) {
            return null;
        }
        for (MethodType type : MethodType.values()) {
            if (name.equalsIgnoreCase(type.value)) {
                return type;
            }
        }
        return null;
    }

    public String getValue() {
        return value;
    }
}
