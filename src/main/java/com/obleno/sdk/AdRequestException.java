package com.obleno.sdk;

/**
 * An ad request that ended without ads.
 */
public class AdRequestException extends Exception {
    public AdRequestException(String message) {
        super(message);
    }
}
