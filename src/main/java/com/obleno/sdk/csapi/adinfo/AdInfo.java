/*
 * Parses an ad response's root element into a tree of ad nodes and defines the base type those
 * nodes share. parseAd first asks getProtocolVersion which protocol the root uses, and only VAST
 * and DAAST roots are parsed; any other root yields null. A root with more than one Ad element
 * becomes a CompositeAdInfo with one child per Ad. A single Ad becomes one CreativeWrapper or
 * WrapperAd, chosen by whether a Wrapper or InLine child is found. The base methods here only log
 * and return null or do nothing, so subclasses supply the real behaviour.
 */
package com.obleno.sdk.csapi.adinfo;

import com.obleno.sdk.AdData;
import com.obleno.sdk.csapi.AdRequestParameters;
import com.obleno.sdk.csapi.adinfo.details.model.AdInfoDetails;
import com.obleno.sdk.csapi.adinfo.vast.ad.CreativeWrapper;
import com.obleno.sdk.csapi.adinfo.vast.ad.WrapperAd;
import com.obleno.sdk.csapi.adinfo.vo.Ad;
import com.obleno.sdk.csapi.adinfo.vo.ProtocolInfo;
import com.obleno.sdk.csapi.tracking.EventTracker2;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.fetch.XmlUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Instances are also listeners, so a child node can report completion and errors to the parent
 * node that registered itself through setParent.
 */
public class AdInfo implements AdInfoListener {
    private static final String logTag = "b";

    /**
     * Type tag of the node; CompositeAdInfo sets it to "composite", and other nodes keep the empty
     * default unless they assign it.
     */
    public String adType = "";

    /**
     * Set true by CompositeAdInfo.onRequestComplete once the node has finished loading; a parent
     * composite reads it on its composite children to decide whether to keep waiting.
     */
    protected boolean ready = false;

    /**
     * The default logs and returns null, but CompositeAdInfo.getAdDetails iterates whatever its
     * children return, so every node type placed in a composite needs an override that returns a
     * list.
     */
    public ArrayList<Ad> getAdDetails(AdInfoDetails adDetails) {
        Logger.log(LoggingBehavior.ERRORS, logTag, "46 Override");
        return null;
    }

    @Override
    public void onRequestComplete() {
        Logger.log(LoggingBehavior.ERRORS, logTag, "Override 213");
    }

    public void setParent(AdInfoListener al) {
        Logger.log(LoggingBehavior.ERRORS, logTag, "Override 224");
    }

    @Override
    public void onError(String errText) {
        Logger.log(LoggingBehavior.ERRORS, logTag, "Override 219");
    }


    /**
     * mode only matters for DAAST roots, where CLIENT_SIDE makes the first Error URL get tracked
     * before the ads are parsed.
     */
    public static AdInfo parseAd(Element xml, AdData.AdMode mode) {
        AdInfo result = null;

        ProtocolInfo ver = getProtocolVersion(xml);

        if (ver.getProtocol().equalsIgnoreCase(AdRequestParameters.OblenoProtocolType.VAST.toString()) || ver.getProtocol().equalsIgnoreCase(AdRequestParameters.OblenoProtocolType.DAAST.toString())) {
            // DAAST & Client Side: check for error tag
            if (ver.getProtocol().equalsIgnoreCase(AdRequestParameters.OblenoProtocolType.DAAST.toString()) && mode == AdData.AdMode.CLIENT_SIDE) {
                // getElementsByTagName searches all descendants, so the first Error in document
                // order is used wherever it sits in the tree.
                NodeList errorTags = xml.getElementsByTagName("Error");
                if (errorTags != null) {
                    if (errorTags.getLength() >= 1) {
                        // Only first error found is handled
                        String errorUrl = null;
                        try {
                            errorUrl = errorTags.item(0).getTextContent();
                        } catch (Exception e) {
                            Logger.log(LoggingBehavior.ERRORS, logTag, "Error getting error tag ");
                        }

                        // This runs even if reading the text failed, in which case errorUrl is
                        // still null when it is passed on.
                        EventTracker2.trackUrl(errorUrl);
                    }
                }
            }

            // Ad elements are counted at any depth, so Ad tags nested inside other elements also
            // count toward the threshold of more than one.
            int numberOfAds = xml.getElementsByTagName("Ad").getLength();
            Logger.log(LoggingBehavior.INFORMATIONAL, logTag, "numberOfAds=" + numberOfAds);
            if (numberOfAds > 1) {
                CompositeAdInfo ad = new CompositeAdInfo();
                // Both sides are compared with equalsIgnoreCase, so lowercasing the enum name does
                // not change the match. A root named template maps to V11, which this list omits,
                // so no children are added and an empty composite is returned.
                if (ver.getProtocol().equalsIgnoreCase(AdRequestParameters.OblenoProtocolType.DAAST.toString().toLowerCase(Locale.ROOT))
                        || (ver.getProtocol().equalsIgnoreCase(AdRequestParameters.OblenoProtocolType.VAST.toString().toLowerCase(Locale.ROOT)) && (ver.getVersion().equals(AdRequestParameters.VastVersion.V40.toString()) || ver.getVersion().equals(AdRequestParameters.VastVersion.V30.toString()) || ver.getVersion().equals(AdRequestParameters.VastVersion.V20.toString())))) {
                    NodeList adels = xml.getElementsByTagName("Ad");
                    for (int i = 0; i < adels.getLength(); i++) {
                        Element el = (Element) adels.item(i);
                        // Any result other than Wrapper, an InLine ad included, builds a
                        // WrapperAd.
                        String foundChild = XmlUtils.findChildTagName(el, true, "Wrapper", "InLine");
                        if (foundChild.equalsIgnoreCase("Wrapper")) {
                            ad.addChild(new CreativeWrapper(el));
                        } else {
                            ad.addChild(new WrapperAd(el));
                        }
                    }
                }
                return ad;
            } else {
                if (numberOfAds > 0) {
                    Element adXml = XmlUtils.getElementWithChildren(xml, "Ad", true);
                    Logger.log(LoggingBehavior.INFORMATIONAL, logTag, "adXML=" + adXml);
                    if (ver.getProtocol().equalsIgnoreCase(AdRequestParameters.OblenoProtocolType.DAAST.toString().toLowerCase(Locale.ROOT))
                            || (ver.getProtocol().equalsIgnoreCase(AdRequestParameters.OblenoProtocolType.VAST.toString().toLowerCase(Locale.ROOT)) && (ver.getVersion().equals(AdRequestParameters.VastVersion.V40.toString()) || ver.getVersion().equals(AdRequestParameters.VastVersion.V30.toString()) || ver.getVersion().equals(AdRequestParameters.VastVersion.V20.toString())))) {
                        String foundChild = XmlUtils.findChildTagName(adXml, true, "Wrapper", "InLine");
                        if (foundChild.equalsIgnoreCase("Wrapper")) {
                            Logger.log(LoggingBehavior.INFORMATIONAL, logTag, "Wrapper ad");
                            result = new CreativeWrapper(adXml);
                        } else {
                            Logger.log(LoggingBehavior.INFORMATIONAL, logTag, "InLine ad");
                            // Only this InLine path catches NullPointerException; the failure is
                            // logged and result stays null.
                            try {
                                result = new WrapperAd(adXml);
                            } catch (NullPointerException e) {
                                Logger.log(LoggingBehavior.ERRORS, logTag, e.getClass().getSimpleName() + ": " + e.getMessage());
                            }

                        }
                    }
                } else {
                    Logger.log(LoggingBehavior.ERRORS, logTag, "No Ad tag found in the vast xml response!");
                }
            }
        }

        return result;
    }

    /**
     * Maps the root tag to a protocol: "template" means VAST 1.1, VAST falls back to 2.0 for any
     * version other than "3.0" or "4.0", DAAST is 1.0, and any other root is the Obleno protocol
     * 1.6.
     */
    public static ProtocolInfo getProtocolVersion(Element xml) {
        if (xml.getTagName().equalsIgnoreCase("template")) {
            String version = AdRequestParameters.VastVersion.V11.toString();
            return new ProtocolInfo(AdRequestParameters.OblenoProtocolType.VAST.toString(), version);

        } else if (xml.getTagName().equalsIgnoreCase(AdRequestParameters.OblenoProtocolType.VAST.toString())) {
            String version;
            String vastVersion = xml.getAttribute("version");
            // getAttribute returns an empty string when version is absent, so a missing attribute,
            // "2.0", or an unlisted value such as "4.1" all map to V20.
            switch (vastVersion) {
                case "4.0":
                    version = AdRequestParameters.VastVersion.V40.toString();
                    break;
                case "3.0":
                    version = AdRequestParameters.VastVersion.V30.toString();
                    break;
                default:
                    version = AdRequestParameters.VastVersion.V20.toString();
            }

            return new ProtocolInfo(AdRequestParameters.OblenoProtocolType.VAST.toString(), version);

        } else if (xml.getTagName().equalsIgnoreCase(AdRequestParameters.OblenoProtocolType.DAAST.toString())) {
            String version = AdRequestParameters.VastVersion.V10.toString();
            return new ProtocolInfo(AdRequestParameters.OblenoProtocolType.DAAST.toString(), version);

        } else {
            String version = AdRequestParameters.VastVersion.V16.toString();
            return new ProtocolInfo(AdRequestParameters.OblenoProtocolType.OBLENO.toString(), version);
        }
    }
}
