/*
 * Holds a sensor sampling frequency and latency, set directly or read from the frequency and
 * latency child elements of an XML node.
 */
package com.obleno.sdk.sensor;

import com.obleno.sdk.fetch.SdkUtils;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SamplingRate {
    public int frequency = 0;
    public int latency = 0;

    public SamplingRate() {}

    public SamplingRate(int frequency, int latency) {
        this.frequency = frequency;
        this.latency = latency;
    }

    /**
     * Only direct element children are read; a missing element leaves its value at 0, and a
     * repeated one keeps the last. Values pass through SdkUtils.clamp with bounds 0 and 1000000
     * for frequency, 0 and Integer.MAX_VALUE for latency; non-numeric text makes Integer.valueOf
     * throw NumberFormatException.
     */
    public SamplingRate(Node rateNode) {
        NodeList children = rateNode.getChildNodes();

        int frequency = this.frequency,
            latency = this.latency;

        for (int i=0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("frequency")) {
                frequency = SdkUtils.clamp(Integer.valueOf(child.getChildNodes().item(0).getTextContent()), 0, 1000000);
            } else if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("latency")) {
                latency = SdkUtils.clamp(Integer.valueOf(child.getChildNodes().item(0).getTextContent()), 0, 2147483647);
            }
        }

        this.frequency = frequency;
        this.latency = latency;
    }
}
