package com.obleno.sdk;

/**
 * An ad the SDK knows of, served in the stream or requested by the client.
 */
public interface AdData {
    enum AdMode {
        CLIENT_SIDE,
        SERVER_SIDE
    }

    String getAdId();
}
