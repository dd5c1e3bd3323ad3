/*
 * Wraps a NonLinear creative element. The constructor picks the resource in the order static,
 * iframe, HTML, records its text and tag name, then reads the ad id, sequence and id from the
 * element's grandparent. getCreative fills a value object from the element's attributes once,
 * guarded by its initialized flag. It reuses any object the constructor already built for a static
 * resource. Tracking events are parsed and merged with custom tracking on the first request, then
 * cached.
 */
package com.obleno.sdk.csapi.adinfo.creative;

import com.obleno.sdk.csapi.adinfo.NonLinearInfo;
import com.obleno.sdk.csapi.adinfo.vast.ad.InlineAd;
import com.obleno.sdk.csapi.adinfo.vo.NonLinearCreative;
import com.obleno.sdk.fetch.SdkUtils;
import com.obleno.sdk.fetch.XmlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Retrieves and returns the Non-Linear ad information, Non-Linear Click Through, Tracking events and
 * resource of a NonLinear Ad.
 */
public class NonLinearAd extends NonLinearInfo {
    private String resourceUrl; //the url the resource object points to
    private com.obleno.sdk.csapi.adinfo.vo.NonLinearAd nonLinearInfo;

    public NonLinearAd(Element element, String sessionId, Element extensionElement) {
        this.element = element;
        this.sessionId = sessionId;
        this.extensionElement = extensionElement;
        // getLocalName returns null for nodes built without namespace awareness. For such
        // elements, and for elements not named NonLinear, no resource is looked up and resourceUrl
        // stays null.
        if (element.getLocalName() != null && element.getLocalName().equalsIgnoreCase("NonLinear")) {
            List<CompanionAd.ResourceType> resourceTypes = new ArrayList<>();
            resourceTypes.add(CompanionAd.ResourceType.STATIC_RESOURCE);
            resourceTypes.add(CompanionAd.ResourceType.IFRAME_RESOURCE);
            resourceTypes.add(CompanionAd.ResourceType.HTML_RESOURCE);
            for (int i = 0; i < resourceTypes.size(); i++) {
                CompanionAd.ResourceType type = resourceTypes.get(i);
                this.resourceUrl = XmlUtils.getTagText(element, type.getTagName());
                // resourceUrl is overwritten on each pass. If no resource tag has text, it ends as
                // the last lookup's null.
                if (this.resourceUrl != null) { //the first resource type present wins
                    if (type == CompanionAd.ResourceType.STATIC_RESOURCE) {
                        this.nonLinearInfo = new com.obleno.sdk.csapi.adinfo.vo.NonLinearAd();
                        // The creativeType attribute is stored only here. getCreative keeps this
                        // object and fills the remaining fields around it.
                        this.nonLinearInfo.resourceType = XmlUtils.getAttributeValue((Element) element.getElementsByTagName("StaticResource").item(0), "creativeType", true);
                    }
                    label = type.getTagName();
                    break;
                }
            }
        }
        // The sessionId given to the constructor is replaced by the grandparent's AdID attribute.
        // This step runs even when the element is not a NonLinear.
        this.sessionId = XmlUtils.getAttributeValue((Element) element.getParentNode().getParentNode(), "AdID");
        zone = XmlUtils.getAttributeValue((Element) element.getParentNode().getParentNode(), "sequence");
        adParameters = XmlUtils.getAttributeValue((Element) element.getParentNode().getParentNode(), "id");
    }

    @Override
    public com.obleno.sdk.csapi.adinfo.vo.NonLinearAd getCreative() {
        if (nonLinearInfo == null) {
            this.nonLinearInfo = new com.obleno.sdk.csapi.adinfo.vo.NonLinearAd();
        }
        // The initialized flag, not the null check, stops the attributes from being read again.
        // This matters because the constructor may already have created the object.
        if (this.nonLinearInfo.initialized == false) {
            this.nonLinearInfo.apiFramework = XmlUtils.getAttributeValue(element, "apiFramework");
            this.nonLinearInfo.width = XmlUtils.parseIntOrZero(XmlUtils.getAttributeValue(element, "width", true));
            this.nonLinearInfo.height = XmlUtils.parseIntOrZero(XmlUtils.getAttributeValue(element, "height", true));
            // Missing attributes give true here. Only the exact text "false" sets false.
            this.nonLinearInfo.maintainAspectRatio = !"false".equals(XmlUtils.getAttributeValue(element, "maintainAspectRatio"));
            this.nonLinearInfo.scalable = !"false".equals(XmlUtils.getAttributeValue(element, "scalable"));
            this.nonLinearInfo.expandedHeight = XmlUtils.parseIntOrZero(XmlUtils.getAttributeValue(element, "expandedHeight"));
            this.nonLinearInfo.expandedWidth = XmlUtils.parseIntOrZero(XmlUtils.getAttributeValue(element, "expandedWidth"));
            this.nonLinearInfo.minSuggestedDuration = SdkUtils.parseTimeToSeconds(XmlUtils.getAttributeValue(element, "minSuggestedDuration"));
            this.nonLinearInfo.id = XmlUtils.getAttributeValue(element, "id");
            this.nonLinearInfo.initialized = true;
        }
        return this.nonLinearInfo;
    }


    @Override
    public HashMap<String, Object> getTrackingEvents() {
        if (trackingEvents == null) {
            trackingEvents = InlineAd.parseTrackingEvents(element);
            trackingEvents = mergeCustomTracking(trackingEvents);
        }
        return trackingEvents;
    }


    @Override
    public String getMediaUrl() {
        return resourceUrl;
    }

    @Override
    public String getClickUrl() {
        // This is read from the XML on every call and not cached.
        return XmlUtils.getTagText(element, "NonLinearClickThrough");
    }
}
