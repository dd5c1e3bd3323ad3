package com.obleno.sdk.csapi.adinfo.vo;

/**
 * The protocol of an ad response and its version.
 */
public class ProtocolInfo {
    private final String protocol;
    private final String version;

    public ProtocolInfo(String protocol, String version) {
        this.protocol = protocol;
        this.version = version;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getVersion() {
        return version;
    }
}
