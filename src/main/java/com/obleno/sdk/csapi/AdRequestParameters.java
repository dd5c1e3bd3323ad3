package com.obleno.sdk.csapi;

import java.util.List;

/**
 * What a client-side ad request asks for: the protocol, the zone or ad events, and the listener's
 * targeting values. Empty strings leave a parameter out of the request.
 */
public class AdRequestParameters {
    public enum OblenoProtocolType {
        VAST, DAAST, OBLENO
    }

    public enum VastVersion {
        V10("1.0"), V11("1.1"), V16("1.6"), V20("2.0"), V20_COMPLIANT("2.0-compliant"), V30("3.0"), V40("4.0");

        private final String value;

        VastVersion(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }

        /** The version written as text, V20 for any text that names none. */
        public static VastVersion fromString(String text) {
            for (VastVersion version : values()) {
                if (version.value.equals(text)) {
                    return version;
                }
            }
            return V20;
        }
    }

    public String referrer;
    public String zoneId;
    public String zoneAlias;
    public List<ZoneRequest> adEvents;
    public OblenoProtocolType protocolType = OblenoProtocolType.VAST;
    public String protocolVersion = VastVersion.V40.toString();
    public Object protocolAnswer;
    public int duration;
    public int maxAds;
    public int volume;
    public int timeout = 10000;
    public String tagsArray = "";
    public String companionZones = "";
    public String companionZoneAliases = "";
    public String customParameters = "";
    public String profileId = "";
    public String companionType = "";
    public String bcat = "";
    public String icat = "";
    public String userAgent = "";
    public String pageUrl = "";
    public String ip = "";
    public String region = "";
    public String city = "";
    public String postalCode = "";
    public String dma = "";
    public String areaCode = "";
    public String continent = "";
    public String subregion = "";
    public String country = "";
    public String age = "";
    public String gender = "";
}
