package com.obleno.sdk.debug;

/**
 * Log behaviors for obleno SDK
 */
public enum LoggingBehavior {
    /**
     * Indicates that errors that are developer-related should be logged.
     */
    DEVELOPER_ERRORS("developer_errors"),
    /**
     * Indicates that general useful informational messages should be logged.
     */
    INFORMATIONAL("informational"),
    /**
     * Log all SDK errors
     */
    ERRORS("obleno_sdk_errors"),
    /**
     * Indicates that network requests should be logged.
     */
    NETWORK_REQUESTS("network_requests");

    /**
     * This value, not the constant's name, is returned by toString() and sent to monitoring as
     * "behavior". ERRORS therefore reports "obleno_sdk_errors".
     */
    private String value;

    private LoggingBehavior(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

}
