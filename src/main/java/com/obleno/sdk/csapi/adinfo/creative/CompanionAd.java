package com.obleno.sdk.csapi.adinfo.creative;

import com.obleno.sdk.csapi.adinfo.CreativeInfo;
import com.obleno.sdk.csapi.adinfo.vast.ad.InlineAd;
import com.obleno.sdk.csapi.adinfo.vo.Companion;
import com.obleno.sdk.fetch.SdkUtils;
import com.obleno.sdk.fetch.XmlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Retrieves and returns the Resource information, Companion information, Click Through, Tracking events and
 * creative configuration of a Companion Ad.
 */
public class CompanionAd extends CreativeInfo {
    /**
     * Enumerates possible types of the Companion Ad resource.
     */
    public enum ResourceType {
        /**
         * Companion Ad info is conveyed by a static ad resource.
         * This type corresponds to the <StaticResource> element from the XML.
         */
        STATIC_RESOURCE("StaticResource"),
        /**
         * Companion Ad info is conveyed by an HTML type ad resource.
         * This type corresponds to the <HTMLResource> element from the XML.
         */
        HTML_RESOURCE("HTMLResource"),
        /**
         * Companion Ad info is conveyed by an iFrame type ad resource.
         * This type corresponds to the <IFrameResource> element from the XML.
         */
        IFRAME_RESOURCE("IFrameResource");


        private String tagName;

        /**
         * @param tagName Name of the Companion Ad's resource type.
         */
        ResourceType(String tagName) {
            this.tagName = tagName;
        }

        /**
         * Helper method for creating enumeration values for Companion Ad resource types when known only the mime type of the resource.
         *
         * @param mimeType Mime type of the Companion Ad resource.
         * @return Enum value describing the resource type, or null if none matches.
         */
        public static ResourceType fromMimeType(String mimeType) {
            // Matching is by substring and checked in this order, so a mime type containing both
            // "image" and "html" maps to STATIC_RESOURCE. A null mimeType throws rather than
            // returning null.
            if (mimeType.contains("image")) return STATIC_RESOURCE;
            if (mimeType.contains("html")) return HTML_RESOURCE;
            if (mimeType.contains("iframe")) return IFRAME_RESOURCE;
            return null;
        }

        public String getTagName() {
            return tagName;
        }

    }

    private String resourceUrl; //the url the resource object points to
    private Companion companionInfo;

    public CompanionAd(Element element, String sessionId, Element extensionElement) {
        this.element = element;
        this.sessionId = sessionId;
        this.extensionElement = extensionElement;
        // Probe order matters: HTML is tried before static and iframe, so when several resources
        // are present the HTML one wins. NonLinearAd probes in a different order.
        List<ResourceType> resourceTypes = new ArrayList<>();
        resourceTypes.add(ResourceType.HTML_RESOURCE);
        resourceTypes.add(ResourceType.STATIC_RESOURCE);
        resourceTypes.add(ResourceType.IFRAME_RESOURCE);
        // Assumes the element sits two levels below the creative node; a shallower tree makes the
        // cast or the second getParentNode fail.
        Element parent = (Element) element.getParentNode().getParentNode();
        for (int i = 0; i < resourceTypes.size(); i++) {
            ResourceType type = resourceTypes.get(i);
            // resourceUrl is overwritten on every pass, so after the loop it holds the last type
            // tried, which is the sanitized text of the matching type, or of IFRAME_RESOURCE when
            // nothing matched.
            this.resourceUrl = SdkUtils.sanitizeString(XmlUtils.getTagText(element, type.getTagName()));
            // Only non-empty text counts as present. If no type matches, creativeConfig is left
            // untouched and companionInfo stays null until getCompanionInfo creates it.
            if (XmlUtils.getTagText(element, type.getTagName()) != null && !XmlUtils.getTagText(element, type.getTagName()).equals("")) {
                creativeConfig = type;
                if (type == ResourceType.STATIC_RESOURCE) {
                    this.companionInfo = new Companion();
                    // Only a static resource records its creativeType; the first StaticResource
                    // element found under this companion is used.
                    this.companionInfo.resourceType = XmlUtils.getAttributeValue((Element) this.element.getElementsByTagName(type.getTagName()).item(0), "creativeType", true);
                }
                break;
            }
        }

        // Replaces the sessionId passed in with the id attribute three levels above the creative
        // node, so the constructor argument never survives.
        this.sessionId = XmlUtils.getAttributeValue((Element) parent.getParentNode().getParentNode().getParentNode(), "id");
        zone = XmlUtils.getAttributeValue(parent, "sequence");
        // The creative's id attribute is stored in adParameters.
        adParameters = XmlUtils.getAttributeValue(parent, "id", true);

    }

    /**
     * Gets the type of resource of a Companion Ad.
     *
     * @return Enum value describing the resource type.
     */
    public ResourceType getResourceType() {
        // Null when the constructor found no non-empty resource of any type.
        return this.creativeConfig;
    }

    public String getClickThrough() {
        return SdkUtils.sanitizeString(XmlUtils.getTagText(element, "CompanionClickThrough"));
    }

    /**
     * Retrieves Companion information.
     *
     * @return a Companion information object
     */
    public Companion getCompanionInfo() {
        // Reuses the object built in the constructor so a static resource keeps its creativeType
        // while the size fields are refreshed.
        if (companionInfo == null) {
            this.companionInfo = new Companion();
        }
        // The apiFramework attribute is stored into resourceUrl; this is distinct from the
        // resourceUrl field of this class.
        this.companionInfo.resourceUrl = XmlUtils.getAttributeValue(element, "apiFramework");
        // Missing or non-numeric sizes become 0, so 0 means "not given" rather than a real
        // dimension.
        this.companionInfo.minWidth = XmlUtils.parseIntOrZero(XmlUtils.getAttributeValue(element, "width", true));
        this.companionInfo.minHeight = XmlUtils.parseIntOrZero(XmlUtils.getAttributeValue(element, "height", true));
        this.companionInfo.maxHeight = XmlUtils.parseIntOrZero(XmlUtils.getAttributeValue(element, "expandedHeight"));
        this.companionInfo.maxWidth = XmlUtils.parseIntOrZero(XmlUtils.getAttributeValue(element, "expandedWidth"));
        return companionInfo;
    }

    /**
     * @return the resource url of the companion ad
     */
    public String getResourceUrl() {
        return this.resourceUrl;
    }

    @Override
    public HashMap<String, Object> getTrackingEvents() {
        // Parsed once and cached; custom tracking is merged into the parsed map only on this first
        // call.
        if (trackingEvents == null) {
            trackingEvents = InlineAd.parseTrackingEvents(element);

            trackingEvents = mergeCustomTracking(trackingEvents);
        }
        return trackingEvents;
    }
}
