package com.obleno.sdk;

/**
 * The ad server the SDK talks to: its host name and scheme.
 */
public class OblenoSDKServer {
    public String serverUrl;
    private final String scheme;

    public OblenoSDKServer(String serverUrl, String scheme) {
        this.serverUrl = serverUrl;
        this.scheme = scheme;
    }

    public String getScheme() {
        return scheme;
    }
}
