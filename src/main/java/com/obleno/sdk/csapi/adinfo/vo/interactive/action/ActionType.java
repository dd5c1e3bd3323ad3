/*
 * Actions an interactive ad can perform, each paired with the name used for it in JSON.
 */
package com.obleno.sdk.csapi.adinfo.vo.interactive.action;

public enum ActionType {
    UNKNOWN("unknown"),
    DOWNLOAD_PASS_FILE("downloadPassFile"),
    DOWNLOAD_IMAGE_FILE("downloadImageFile"),
    CALL("call"),
    SEND_EMAIL("sendEmail"),
    NAVIGATE("navigate"),
    BROWSE("browse"),
    SKIP_AD("skip");

    String value;

    ActionType(String value) {
        this.value = value;
    }

    /**
     * Matches ignoring case, so "SendEmail" gives SEND_EMAIL; null or empty gives null, while any
     * other unmatched name gives UNKNOWN.
     */
    public static ActionType fromName(String name) {
        if(name == null || name.isEmpty()) {
            return null;
        }
        for (ActionType type : ActionType.values()) {
            if (name.equalsIgnoreCase(type.value)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
