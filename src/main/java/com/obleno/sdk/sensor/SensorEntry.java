/*
 * Pairs a SensorType with a SamplingRate, parsed from sensor elements in XML or built in code.
 * parseList finds the sensor elements under the first node given, parse skips those without a name
 * child, and the package-private constructor resolves that name and reads the rate from the same
 * node.
 */
package com.obleno.sdk.sensor;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class SensorEntry {

    private SensorType sensor;
    private SamplingRate rate;

    public SensorEntry(SensorType sensor, SamplingRate rate) {
        this.sensor = sensor;
        this.rate = rate;
    }

    /**
     * fromName may return null for an unknown name; the entry is still created, holding a null
     * sensor.
     */
    SensorEntry(Node node, String sensorName) {
        sensor = SensorType.fromName(sensorName);
        rate = new SamplingRate(node);
    }

    public static SensorEntry parse(Node node) {
        String name = readName(node);
        if (name == null) {
            return null;
        }

        return new SensorEntry(node, name);
    }

    /**
     * Returns null, not an empty list, when nodeList has no first item; sensor elements match at
     * any depth below that parent, in document order.
     */
    public static List<SensorEntry> parseList(NodeList nodeList) {
        List<SensorEntry> entries = new ArrayList<>();
        Element parent = (Element) nodeList.item(0);
        if (parent != null) {
            NodeList children = parent.getElementsByTagName("sensor");

            for (int i=0; i < children.getLength(); i++) {
                Node child = children.item(i);
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    SensorEntry sensor = SensorEntry.parse(child);
                    if (sensor != null) {
                        entries.add(sensor);
                    }
                }
            }
            return entries;
        }

        return null;
    }

    /**
     * Takes the text of the first child node of the first direct name element, or null if there is
     * none.
     */
    private static String readName(Node sensorNode) {
        NodeList children = sensorNode.getChildNodes();
        for (int i=0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                if (child.getNodeName().equals("name")) {
                    return child.getChildNodes().item(0).getTextContent();
                }
            }
        }
        return null;
    }

    /**
     * One accelerometer at frequency 45, latency 0.
     */
    public static List<SensorEntry> defaultSensors() {
        return new ArrayList<SensorEntry>() {{
            add(new SensorEntry(SensorType.ACCELEROMETER,new SamplingRate(45,0)));
        }};
    }

    public SensorType getSensor() {
        return sensor;
    }

    public SamplingRate getRate() {
        return rate;
    }
}
