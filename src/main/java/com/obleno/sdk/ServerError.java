package com.obleno.sdk;

/**
 * An error answer of the ad server.
 */
public class ServerError {
    public final String message;

    public ServerError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
